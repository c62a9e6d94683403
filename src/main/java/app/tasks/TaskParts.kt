package app.tasks

/** A queued task; [handle] is the running action once assigned, [callback] hears of each change. */
class Task(@JvmField val callback: Runnable) {
    @JvmField
    var handle: TaskHandle? = null
}

/** The running action of a task, owned by the target it works for, optionally under a key. */
class TaskHandle(@JvmField val action: Runnable, @JvmField val owner: Owner?, private val taskKey: Any?) {
    fun key(): Any? = taskKey

    class Owner(@JvmField val target: Any?)
}

fun interface TaskTarget {
    fun isActive(): Boolean
}

fun interface BlockingTask {
    fun run()
}
