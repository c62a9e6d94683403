// Stand-in for a request with its member topics (renamed).
package requests;

import java.util.ArrayList;
import java.util.List;

public class RequestGroup {
    public final List<Object> members = new ArrayList<>();
}
