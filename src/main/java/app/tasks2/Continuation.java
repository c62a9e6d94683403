/*
 * A callback that turns a finished Task into a value, possibly throwing IOException.
 */
package app.tasks2;

import java.io.IOException;

public interface Continuation {
  Object then(Task task) throws IOException;
}
