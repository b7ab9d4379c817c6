package Adapters;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ImageLoader for absolute file paths (the saved pictures).
 */
public class ImageLoaderFS extends ImageLoader {

	public ImageLoaderFS(Context context) {
		super(context);
	}

	@Override
	protected InputStream open(String path) throws IOException {
		return new FileInputStream(path);
	}
}
