// Stand-in for RecyclerView's prefetch task: the item view, whether it is needed now, and its order keys.
package recycler;

import android.view.View;

public class ListItem {
    public View view;
    public boolean immediate;
    public int velocity;
    public int distance;
}
