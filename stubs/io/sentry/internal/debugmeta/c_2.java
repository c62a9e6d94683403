// Stand-in for a renamed holder class: an ImageWriter slot (a) and its open flag (c).
package io.sentry.internal.debugmeta;

public class c_2 {
    public Object a;
    public Object c;
}
