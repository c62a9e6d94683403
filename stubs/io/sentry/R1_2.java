// Stand-in for Sentry's renamed SpanContext: trace and span ids, operation, parent, sampling and
// origin (Y); asMap gives the JSON fields Sentry writes.
package io.sentry;

import io.sentry.protocol.t_2;
import java.util.LinkedHashMap;
import java.util.Map;

public class R1_2 {
    public final t_2 traceId;
    public final T1_2 spanId;
    public final String op;
    public final T1_2 parentSpanId;
    public final Object samplingDecision;
    public String Y = "manual";

    public R1_2(t_2 traceId, T1_2 spanId, String op, T1_2 parentSpanId, Object samplingDecision) {
        this.traceId = traceId;
        this.spanId = spanId;
        this.op = op;
        this.parentSpanId = parentSpanId;
        this.samplingDecision = samplingDecision;
    }

    public Map<String, Object> asMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("trace_id", traceId.toString());
        map.put("span_id", spanId.toString());
        if (parentSpanId != null) {
            map.put("parent_span_id", parentSpanId.toString());
        }
        map.put("op", op);
        map.put("origin", Y);
        return map;
    }
}
