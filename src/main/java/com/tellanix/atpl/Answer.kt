/*
 * Holds a question number with its state and solution values, all defaulting to 0 until set.
 */
package com.tellanix.atpl

class Answer() {
    var number: Int? = 0
    var state: Int? = 0
    var solution: Int? = 0

    constructor(number: Int, state: Int, solution: Int) : this() {
        this.number = number
        this.state = state
        this.solution = solution
    }
}
