// Stand-in for WorkManager's ExecutionListener under the name the task runners use.
package work

typealias WorkExecutionCallback = ExecutionListener
