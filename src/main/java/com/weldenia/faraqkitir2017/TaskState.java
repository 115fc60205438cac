/*
 * A task starts PENDING, becomes RUNNING, then ends FINISHED, FAILED or CANCELLED.
 */
package com.weldenia.faraqkitir2017;

/**
 * The state of a playlist file operation or expansion. Another thread may set CANCELLED.
 */
enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
