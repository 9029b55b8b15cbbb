package zallator.com.nxlapp;

class PayResult {
    private String msg ="";
    PayResult(String msg){this.msg=msg;}

    public String getResult(){
        // Requires msg to be at least 9 chars long, or codePointCount throws
        // IndexOutOfBoundsException.
        return (msg.codePointCount(2,9)==0)?"success":"failure";
    }

    public String getResultStatus() {

        return getResult()+"-"+msg.intern();
    }

}
