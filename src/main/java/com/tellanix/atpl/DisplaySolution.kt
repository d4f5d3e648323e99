/*
 * Bundles the fields needed to show one question with its answer and solution.
 */
package com.tellanix.atpl

class DisplaySolution(
        var sub:Int,
        var sn:Int,
        var type:Number?,
        var question:String?,
        var options:List<String>?,
        var answer:Int?,
        var answered:Int?,
        var solution:String?
)
