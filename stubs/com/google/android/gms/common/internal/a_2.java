// Stand-in for Play services' BaseGmsClient (renamed): o gives the connected service interface.
package com.google.android.gms.common.internal;

public abstract class a_2 {
    public abstract Object o();
}
