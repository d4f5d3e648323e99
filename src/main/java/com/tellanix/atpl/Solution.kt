/*
 * Pairs a description with an integer value that stays null until set.
 */
package com.tellanix.atpl

class Solution{
    var descr = ""
    var value: Int? = null
    constructor() {}
    constructor(descr:String, value:Int){
        this.descr = descr
        this.value = value
    }
}
