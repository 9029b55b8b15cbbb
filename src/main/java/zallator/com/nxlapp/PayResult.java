/*
 * Maps a status code to "success" only for "9000", otherwise "failure", and joins the two, as in
 * "success-9000".
 */
package zallator.com.nxlapp;

class PayResult {
    private String msg ="";
    PayResult(String msg){this.msg=msg;}

    public String getResult(){
        return "9000".equals(msg)?"success":"failure";
    }

    public String getResultStatus() {

        return getResult()+"-"+msg.intern();
    }

}
