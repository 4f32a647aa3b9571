package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Sports screens come back whole when the app is recreated from its saved state: the state is written to a parcel
 * and read back, so the parcelers rebuild renderers and adapters.
 */
public class SportsRestoreTest extends SportsAppTest {

    private void recreateFromParcel() {
        Bundle saved = new Bundle();
        controller.pause().stop();
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        controller.destroy();
        controller = Robolectric.buildActivity(TelemundoRootActivity.class).setup(restored);
        activity = controller.get();
    }

    /** The rows must match; ad rows stay but may come back without their ad (a restored adapter keeps no ad key). */
    private void assertComesBackWhole(String menuRow, String firstRow) {
        open("Deportes", menuRow);
        String before = waitForRow(firstRow).toString();
        recreateFromParcel();
        assertEquals(before.replace("Ad 320x50", ""), waitForRow(firstRow).toString().replace("Ad 320x50", ""));
    }

    @Test
    public void restoredStandingsComeBackWhole() {
        assertComesBackWhole("Posiciones por liga", "1 | Águilas");
    }

    @Test
    public void restoredRoundScheduleComesBackWhole() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertComesBackWhole("Calendario de Campeones", new SimpleDateFormat("MMM d").format(tomorrow.getTime()));
    }

    @Test
    public void restoredGamecastComesBackWhole() {
        assertComesBackWhole("Águilas vs. Tigres", "'63 | Tarjeta roja");
    }
}
