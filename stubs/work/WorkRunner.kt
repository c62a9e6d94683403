// Stand-in for WorkManager's WorkerWrapper under the name the task runners use.
package work

typealias WorkRunner = WorkerWrapper
