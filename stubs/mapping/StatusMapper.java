// Stand-in for Play services' ApiExceptionMapper (a renamed lambda picked by kind).
package mapping;

public final class StatusMapper {
    public final int kind;

    public StatusMapper(int kind) {
        this.kind = kind;
    }
}
