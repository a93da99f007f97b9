/*
 * Quick settings tile that runs OnOffService when tapped and shows Common.isMuted as its state:
 * active when it returns true, inactive otherwise. The state is refreshed when the tile is added,
 * when listening starts or stops, and on each onStartCommand, which then stops the service.
 */
package jp.gartenia.android.mutecamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

@TargetApi(Build.VERSION_CODES.N)
public class QuickSettingTileService extends TileService {

    @Override
    public void onClick() {
        try {
            Intent i = new Intent(getApplicationContext(), OnOffService.class);
            // The tile state is not changed here; OnOffService does the toggle, and the next
            // updateTile call shows the result.
            this.startService(i);
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    @Override
    public void onStartListening() {
        updateTile();
    }

    @Override
    public void onStopListening() {
        updateTile();
    }

    public void updateTile() {

        try {
            Tile tile = getQsTile();
            // getQsTile can return null, for example outside the listening window; in that case
            // nothing is updated.
            if (tile == null) return;

            getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);

            if (Common.isMuted(this)) {
                tile.setState(Tile.STATE_ACTIVE);
                // updateTile pushes the new state to the system UI; setState alone does not redraw
                // the tile.
                tile.updateTile();

            } else {
                tile.setState(Tile.STATE_INACTIVE);
                tile.updateTile();
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onTileAdded() {
        updateTile();
    }

    @Override
    public void onTileRemoved() {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            Tile tile = getQsTile();

            if (tile != null) {
                getSharedPreferences("mute_camera", Context.MODE_MULTI_PROCESS);
                if (Common.isMuted(this)) {
                    tile.setState(Tile.STATE_ACTIVE);
                    tile.updateTile();
                } else {
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                }

            }

        } catch (Exception e) {
            e.getStackTrace();
        }

        stopSelf();

        return START_STICKY;
    }

}
