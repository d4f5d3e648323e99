/*
 * Holds one exam document: its time window, ref, per-subject question counts and marking numbers,
 * with a default for every field a document may lack.
 */
package com.tellanix.atpl

import android.util.Log

import com.google.firebase.Timestamp

class Exam{
    var start: Timestamp? = null
    var end: Timestamp? = null
    var ref = ""
    var subjects:List<Subject> = emptyList()
    var time = 360
    var visible = true
    var type = "main"
    var pos = 4
    var neg = 1
    var neutral = 0
    var maxMarks = 120
    /**
     * Deserialization from Firestore uses this constructor, so visible keeps its default true
     * instead of being computed.
     */
    constructor(){}
    constructor(start:Timestamp,end:Timestamp,ref:String,subjects:List<Subject>,time:Int,type:String,pos:Int,neg:Int,neutral:Int,maxMarks:Int){
        Log.d("start",start.toString())
        Log.d("end",end.toString())
        // Visible only while the current time lies between start and end
        val c = Timestamp.now()
        visible =(c<=end)&&(c>=start)
        this.start = start
        this.end = end
        this.ref = ref
        this.subjects = subjects
        this.time = time
        this.type = type
        this.pos = pos
        this.neg = neg
        this.neutral = neutral
        this.maxMarks = maxMarks
    }

    /**
     * One subject: its name and question count nQ.
     */
    class Subject{
        var nQ = 30
        var name= ""
        constructor(){}
        constructor(nQ:Int,name:String){
            this.nQ = nQ
            this.name = name
        }

    }
}
