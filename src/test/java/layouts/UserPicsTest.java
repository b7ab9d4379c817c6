/*
 * Follows the author of picture 11 from the picture screen to UserPics, checks the header and the
 * author's four pictures in order, and checks that tapping one opens LookLayout with that same
 * object passed through SharedBuffer.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import data.UPicture;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import photofram.es.core.R;
import ru.britevio.valentine.StartScreen;
import testsupport.AppTest;
import tools.SharedBuffer;

// Another user's pictures, opened from the author of a picture in the home screen's film.
public class UserPicsTest extends AppTest {

	@Test
	public void authorsPicturesListAndOpen() {
		StartScreen home = home();
		LinearLayout film = (LinearLayout) home.findViewById(R.id.linearis);
		// Stays null if picture 11 is not in the film, and the click below then throws; without a
		// break, the last matching child is kept.
		View tile = null;
		for (int i = 0; i < film.getChildCount(); i++)
			if (film.getChildAt(i).getTag() instanceof UPicture && ((UPicture) film.getChildAt(i).getTag()).id == 11)
				tile = film.getChildAt(i);
		tile.performClick();
		ViewPicLayout view = open(ViewPicLayout.class);
		view.findViewById(R.id.authorPanel).performClick();
		UserPics pics = open(UserPics.class);

		ListView list = (ListView) pics.findViewById(R.id.listView1);
		View header = list.getAdapter().getView(0, null, list);
		// The header view is built before the wait and read again in each check; the footer going
		// away means loading has finished.
		waitFor("Boris's pictures", () -> list.getFooterViewsCount() == 0
				&& "Boris".equals(((TextView) header.findViewById(R.id.user_name)).getText().toString()));
		assertEquals("4", ((TextView) header.findViewById(R.id.textUploadsCnt)).getText().toString());
		// the header, then Boris's four pictures newest first
		assertEquals(5, list.getAdapter().getCount());
		long[] ids = {11, 8, 5, 2};
		for (int i = 0; i < ids.length; i++)
			assertEquals(ids[i], ((UPicture) list.getAdapter().getItem(i + 1)).id);

		// Row 2 is the second picture, id 8.
		list.getAdapter().getView(2, null, list).performClick();
		Intent look = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LookLayout.class.getName(), look.getComponent().getClassName());
		// The bufID extra keys SharedBuffer; -1 is returned if the extra is missing. assertSame
		// requires the very object, not an equal copy.
		assertSame(list.getAdapter().getItem(2), SharedBuffer.getInstance().get(look.getIntExtra("bufID", -1)));
	}
}
