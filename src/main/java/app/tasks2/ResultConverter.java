/*
 * Maps an object to a TaskImpl; kind 4 adapters keep one beside their downstream TaskImpl.
 */
package app.tasks2;

public interface ResultConverter {
  TaskImpl convert(Object obj);
}
