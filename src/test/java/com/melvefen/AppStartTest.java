/*
 * Starts MainActivity under Robolectric against the StubServer and waits for the Home tab's
 * company text. It then saves the window as a PNG, prints the visible texts, and clicks each
 * bottom tab to check which fragment is hidden. Native graphics mode and the fixed screen
 * qualifiers make the drawing real pixels of a known size.
 */
package com.melvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melvefen.view.fragment.DemoFragment;
import com.melvefen.view.fragment.HomeFragment;
import com.melvefen.view.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: MainActivity opens on the Home tab, which loads the banner and the company text from
 * the server, and the bottom tabs switch the shown fragment. Also the README's start command: it
 * saves the screen as target/screenshots/home.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void startsOnHomeAndSwitchesTabs() throws Exception {
        MainActivity activity = TestSupport.startMain();
        // The loaded company text ends with 。, so that ending marks the Home request as done.
        TestSupport.waitFor("company text", () -> TestSupport.text(activity, R.id.company_text_msg).endsWith("。"));
        Fragment home = TestSupport.tab(activity, HomeFragment.class);
        assertTrue(home.isVisible());

        View root = activity.getWindow().getDecorView();
        // At 360x640dp and xhdpi the decor view is 720x1280 pixels, so the bitmap covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/home.png");
        // mkdirs creates target/screenshots when it does not exist yet; opening the stream would
        // fail without it.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        TestSupport.collectTexts(root, texts);
        System.out.println("SCREEN " + png.getAbsolutePath() + "\nTEXTS " + texts);

        activity.findViewById(R.id.tab_demo).performClick();
        TestSupport.waitFor("cases tab", () -> TestSupport.tab(activity, DemoFragment.class) != null);
        Fragment demo = TestSupport.tab(activity, DemoFragment.class);
        // Tabs are hidden and shown rather than replaced, so the Home fragment still exists and
        // only its hidden flag changes.
        assertTrue(home.isHidden());
        assertFalse(demo.isHidden());

        activity.findViewById(R.id.tab_mine).performClick();
        TestSupport.waitFor("mine tab", () -> TestSupport.tab(activity, MineFragment.class) != null);
        assertTrue(demo.isHidden());
        assertEquals("Guest", ((TextView) activity.findViewById(R.id.mine_username)).getText().toString());

        activity.findViewById(R.id.tab_home).performClick();
        // The same Home fragment instance comes back into view, not a new one.
        TestSupport.waitFor("home again", () -> !home.isHidden());
    }
}
