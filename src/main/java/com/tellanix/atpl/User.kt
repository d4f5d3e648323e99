/*
 * Holds a user's profile: the user's own contact details, two further sets of name, email and
 * mobile, a numeric uid and a Subjects record. Every field has a default, so the no-argument
 * constructor gives a complete empty object that setters can fill.
 */
package com.tellanix.atpl

class User() {
    var name: String? =""
    var add: String? = ""
    var batch: String? =""
    var email: String? =""
    var mobile: String? =""
    var pemail: String? = ""
    var pmob: String? =""
    var pname: String? =""
    var memail: String? = ""
    var mmob: String? =""
    var mname: String? =""
    var uid: Long? =0L
    /**
     * Five string fields, each defaulting to "000"; the secondary constructor sets all five in the
     * order given.
     */
    class Subjects constructor(){
        var main= "000"
        var adv ="000"
        var bits="000"
        var state="000"
        var extra="000"
        constructor(main: String, adv: String, bits: String, state: String, extra: String) : this() {
            this.main = main
            this.adv = adv
            this.bits = bits
            this.state = state
            this.extra = extra
        }
    }

    var subjects: Subjects? = Subjects()
    /**
     * The parameter order puts add before name, so positional callers must pass the address first.
     */
    constructor(
        add: String, name: String
        , batch: String
        ,email: String
        ,mobile: String
        ,pemail: String
        ,pmob: String
        ,pname: String
        ,memail: String
        ,mmob: String
        ,mname: String
        ,uid: Long
        ,subjects: Subjects
    ) : this(){
        this.add = add
        this.batch = batch
        this.email = email
        this.mobile = mobile
        this.name = name
        this.pemail = pemail
        this.pmob = pmob
        this.pname = pname
        this.memail= memail
        this.mmob = mmob
        this.mname = mname
        this.uid = uid
        this.subjects= subjects

    }


}
