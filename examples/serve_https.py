# HTTPS server on localhost:8443 for diagnostics.calls: makes a self-signed certificate and the
# trust store the launcher is given (/tmp/akyz-https/trust.p12, password changeit), then answers
# every GET and POST with the path and the number of body bytes received.
import http.server, os, ssl, subprocess

d = '/tmp/akyz-https'
os.makedirs(d, exist_ok=True)
if not os.path.exists(d + '/trust.p12'):
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '30',
                    '-subj', '/CN=localhost', '-addext', 'subjectAltName=DNS:localhost',
                    '-keyout', d + '/key.pem', '-out', d + '/cert.pem'], check=True)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'local', '-file', d + '/cert.pem',
                    '-keystore', d + '/trust.p12', '-storetype', 'PKCS12', '-storepass', 'changeit'], check=True)


class Handler(http.server.BaseHTTPRequestHandler):
    def reply(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        out = ('{"path":"%s","received":%d}' % (self.path, len(body))).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    do_GET = do_POST = reply


server = http.server.ThreadingHTTPServer(('localhost', 8443), Handler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(d + '/cert.pem', d + '/key.pem')
server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()
