/*
 * Starts OnOffService only when Common.isMuted returns false, then finishes at once; this is the
 * opposite of ResetActivity0, and a throw starts nothing.
 */
package jp.gartenia.android.mutecamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ResetActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            if(Common.isMuted(this) == false) {
                Intent i = new Intent(getApplicationContext(), OnOffService.class);
                startService(i);
            }
        }catch(Exception e){
            e.getStackTrace();
        }

        finish();
    }
}
