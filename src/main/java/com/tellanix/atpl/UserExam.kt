/*
 * Holds a user's attempt at an exam; the empty constructor leaves time and answers null and
 * completed false.
 */
package com.tellanix.atpl

class UserExam {
    var time: Int? = null
    var completed: Boolean = false
    var answers: Map<String, Int>? = null

    constructor()

    constructor(time: Int, completed: Boolean, answers: Map<String, Int>) {
        this.time = time
        this.completed = completed
        this.answers = answers
    }
}
