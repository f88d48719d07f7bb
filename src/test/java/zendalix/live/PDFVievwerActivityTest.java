/*
 * Runs the PDF viewer end to end under Robolectric. A three-page fixture PDF with bookmarks is
 * copied into the app's external files folder, and the viewer is launched with that file's path in
 * the "path" extra. The test then expects a PDFView, a title made of the file name and "page /
 * pages", and the bookmark tree logged under the FS tag, with one dash per nesting level and each
 * entry's page.
 */
package zendalix.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendalix.live.host.Host;

@RunWith(RobolectricTestRunner.class)
public class PDFVievwerActivityTest {

    @Test
    public void showsTheDrawFileTitledWithItsNameAndPageAndLogsItsBookmarkTree() throws Exception {
        // the file where the draws download puts a draw, here the served draw with bookmarks
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ptl-draw.pdf");
        file.getParentFile().mkdirs();
        // Files.copy throws if the target already exists, so the file must not be there before the
        // copy.
        Files.copy(Paths.get("stubs/feeds/files/posting/atp/2026/421/mds.pdf"), file.toPath());

        PDFVievwerActivity viewer = (PDFVievwerActivity) new Host().launch(new Intent()
                .setComponent(new ComponentName("zendalix.live", PDFVievwerActivity.class.getName())).putExtra("path", file.getAbsolutePath()));
        assertTrue(viewer.findViewById(R.id.pdfView) instanceof PDFView);
        // The viewer opens on page 1 of 3.
        assertEquals("ptl-draw.pdf 1 / 3", viewer.getTitle().toString());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FS")) logged.add(item.msg);
        assertEquals(Arrays.asList("- Top half, p 1", "-- Section 1, p 1", "-- Section 2, p 1", "- Bottom half, p 2"), logged);
    }
}
