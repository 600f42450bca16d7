/*
 * Crop page whose image is fetched from a URL set by setUrl before enter. enter clears the crop
 * view and starts ImageDownloadTask, which disables save and shows a loading dialog. In the
 * background it first tries the cached file at the request's cache key. If that fails, it
 * downloads to a ".tmp" file, reads it back and decodes it, writing the cache file only when
 * decoding works. onPostExecute enables save again and either shows the bitmap or a failure toast.
 */
package com.quavatro.ui.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.dialog.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UrlCropView extends CropView {

	private String url;

	public UrlCropView(Context context) {
		super(context);
	}

	public final void setUrl(String url) {
		this.url = url;
	};

	@Override
	public final void enter() {
		super.enter();
		// Clears any earlier image while the new one loads.
		cropImageView.setBitmap(null);

		// The request supplies both the cache file path and the URL to download.
		ImageRequest request = new ImageRequest(this.url,6,3);
		new ImageDownloadTask().execute(request);
	}

	private final class ImageDownloadTask extends
			AsyncTask<ImageRequest, Integer, Bitmap> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute.
		 */
		private LoadingDialog progressDialog;

		@Override
		protected final Bitmap doInBackground(ImageRequest... params) {
			return loadBitmap(params);
		}

		@Override
		protected final void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Save is enabled again whether or not a bitmap arrived.
			oper.setEnabled(true);
			CommonUtil.dismissDialog(progressDialog);
			if (result == null) {
				DelayedToast.showToastDelayed(RT.getString(R.string.tip_base_image_getting_failed));
			} else {
				cropImageView.setBitmap(result);
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			oper.setEnabled(false);
			progressDialog = new LoadingDialog(getContext());
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

        private Bitmap loadBitmap(ImageRequest... params) {
            Bitmap ret = null;
            File image = new File(params[0].buildCacheKey());
            byte[] data = null;
            // A cached file that fails to decode, or throws an Error, falls through to a fresh
            // download.
            if (image.exists()) {
                try {
                    FileInputStream fin = new FileInputStream(image);
                    ret = BitmapFactory.decodeStream(fin);
                    fin.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error err) {

                }
            }

            if (ret == null) {
                // The download goes to the cache key plus ".tmp"; the finally block deletes it on
                // every path.
                File tempFile = new File(params[0].buildCacheKey() + ".tmp");
                FileOutputStream fout = null;
                FileInputStream fin = null;
                try {
                    tempFile.createNewFile();
                    fout = new FileOutputStream(tempFile);
                    boolean downloaded = this.downloadTo(params[0].buildImageUrl(), fout);
                    // Closed before reading back so the file is complete when it is read.
                    fout.close();
                    if (downloaded) {
                        fin = new FileInputStream(tempFile);
                        byte[] buffer = new byte[8192];
                        int temp;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Reads the whole file into memory in 8 KB chunks.
                        while ((temp = fin.read(buffer)) != -1) {
                            baos.write(buffer, 0, temp);
                        }
                        baos.flush();
                        data = baos.toByteArray();
                        baos.close();

                        fin.close();
                        fout.close();
                        if (data != null) {
                            // Writes the cache file only for bytes that decode, so an undecodable
                            // download is never cached.
                            ret = BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (ret != null) {
                                AppHelper.saveBytes(new File(params[0].buildCacheKey()), data);
                            }
                            return ret;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error err) {

                } finally {
                    if (fin != null) {
                        try {
                            fin.close();
                        } catch (IOException e) {
                        }
                    }
                    tempFile.delete();
                }
                // Reached when the download failed or threw; the method then returns null.
                ret = null;
            }

            return ret;
        }

        private boolean downloadTo(String url, OutputStream output) {
            boolean ret = false;
            HttpURLConnection connection = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            // An empty URL returns false without connecting.
            if (!StringUtil.isEmpty(url)) {
                try {
                    URL downloadUrl = new URL(url);
                    connection = (HttpURLConnection) downloadUrl.openConnection();
                    // The length from the response header is the divisor for the progress
                    // percentage.
                    int fileLength = connection.getContentLength();

                    bis = new BufferedInputStream(
                            connection.getInputStream(), 8192);
                    bos = new BufferedOutputStream(output, 8192);
                    int perCent = 0;
                    int len = -1;
                    // Copies one byte at a time through the buffered streams and publishes bytes *
                    // 100 / length, e.g. 2048 of 8192 bytes gives 25; an IOException leaves ret
                    // false.
                    while ((len = bis.read()) != -1) {
                        perCent++;
                        bos.write(len);
                        publishProgress((perCent * 100) / fileLength);
                    }
                    ret = true;
                } catch (IOException ex) {
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }

                    try {
                        // Closing bos flushes its remaining bytes into the caller's stream and
                        // closes that stream too; a close failure is ignored, and the result stays
                        // as set above.
                        if (bos != null) {
                            bos.close();
                        }

                        if (bis != null) {
                            bis.close();
                        }
                    } catch (IOException ex) {

                    }

                }
            }

            return ret;
        }
	}

}
