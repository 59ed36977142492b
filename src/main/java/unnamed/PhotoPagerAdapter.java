/*
 * Pages through a list of pictures, giving each page a new PhotoShowFragment that receives its
 * PictureItem under the "photo" argument key.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sankuai.xmpp.PhotoShowFragment;
import com.sankuai.xmpp.message.picture.PictureItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

	private List<PictureItem> photos = new ArrayList<>();

	public PhotoPagerAdapter(FragmentManager fm, List<PictureItem> data) {
		super(fm);
		// Copies the given list into the adapter's own, so later changes to the caller's list are
		// not seen. A null list throws.
		photos.addAll(data);
	}

	public void setPhotos(List<PictureItem> data) {
		photos.clear();
		photos.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int index) {
		PictureItem photo = photos.get(index);
		Bundle args = new Bundle();
		args.putSerializable("photo", photo);
		PhotoShowFragment select = new PhotoShowFragment();
		select.setArguments(args);
		return select;
	}

	@Override
	public int getCount() {
		return photos != null ? photos.size() : 0;
	}
}
