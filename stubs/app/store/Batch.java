// Stand-in for a store batch (renamed): editor is its store, invalidations the keys it touched
// (null for all); remember marks it applied.
package app.store;

public class Batch {
    public final Object editor;
    public final Object invalidations;
    public boolean remembered;

    public Batch(Object editor, Object invalidations) {
        this.editor = editor;
        this.invalidations = invalidations;
    }

    public void remember() {
        remembered = true;
    }
}
