/*
 * Starts OnOffService only when Common.isMuted returns true, then finishes at once; if it returns
 * false or throws, nothing is started.
 */
package jp.gartenia.android.mutecamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ResetActivity0 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            if(Common.isMuted(this) == true) {
                Intent i = new Intent(getApplicationContext(), OnOffService.class);
                startService(i);
            }
        }catch(Exception e){
            e.getStackTrace();
        }

        finish();
    }
}
