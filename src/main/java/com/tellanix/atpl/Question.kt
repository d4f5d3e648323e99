/*
 * Holds one question's sn, sub, text and option strings; the empty constructor lets mappers fill
 * it field by field.
 */
package com.tellanix.atpl

class Question{
    var sn = 0
    var sub = 0
    var text: String? = ""
    var options: List<String> = emptyList()

    constructor(){
    }
    constructor(sn:Int,sub:Int,text:String,options:List<String>){
        this.sn = sn
        this.sub = sub
        this.text = text
        this.options = options
    }
}
