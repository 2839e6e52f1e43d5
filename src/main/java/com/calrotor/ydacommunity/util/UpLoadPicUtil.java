/*
 * Uploads local images as JPEG to a SOAP image service in fixed 30 KB Base64 chunks and reports
 * the server's file names through a callback. Each public method runs a background `run` that
 * loads every path, compresses it and sends one request per chunk. The chunks of one image share
 * one generated file name plus a rising `tag` index. `run` joins the per-image answers with a
 * separator, and `updateUI` turns the joined string into `fail()` or `success(...)`.
 */
package com.calrotor.ydacommunity.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.calrotor.ydacommunity.net.Web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UpLoadPicUtil
{

	/**
	 * `fail()` is called when nothing usable came back or any chunk request threw; `success` gets
	 * the joined per-image names with every "success:" prefix removed, separators kept.
	 */
	public static interface UpLoadPicCallBack
	{
		public void fail();

		public void success(String fileNames);
	}

	/**
	 * Takes the SOAP method name from the caller and adds `userNo` and `albumsId` to each request
	 * only when they are non-empty; sends `end` with each chunk to mark the last one.
	 */
	public static void uploadImageFromLocalFiles(final String methodName, final String userNo, final String albumsId, final String[] localFiles, final UpLoadPicCallBack callback)
	{
		Util.asynTask(new IAsynTask()
		{

			@Override
			public void updateUI(Serializable runData)
			{
				String result = (String) runData;

				// Stripping the separators leaves an empty string when every image's answer was
				// empty, e.g. two empty answers give "|_||_|", which becomes "" and leads to
				// `fail()`.
				if (TextUtils.isEmpty(result) || TextUtils.isEmpty(result.replace("|_|", "")))
				{
					callback.fail();
				} else
				{
					// For example "success:a.jpg|_|success:b.jpg|_|" reaches the callback as
					// "a.jpg|_|b.jpg|_|", with the trailing separator still there.
					callback.success(result.replace("success:", ""));
				}

			}

			@SuppressLint("NewApi")
			@Override
			public Serializable run()
			{
				String fileNames = "";
				String NAMESPACE = "http://mynameislin.cn/";
				String URL = "http://" + Web.imgUServer + "/ImageServiceUpLoad.asmx";
				String SOAP_ACTION = NAMESPACE + methodName;
				Log.e("地址xxx", SOAP_ACTION);
				Bitmap bm = null;
				StringBuilder str = new StringBuilder();
				// Paths whose bitmap is null or already recycled are skipped without adding a
				// separator, so positions in the result need not match positions in `localFiles`.
				for (int k = 0; k < localFiles.length; k++)
				{
					bm = Util.getBitmapByNetWork(localFiles[k]);
					System.out.println(localFiles[k]);
					if (bm == null || bm.isRecycled())
					{
						continue;
					}
					try
					{
						ByteArrayOutputStream out = null;
						InputStream imageIn;
						int bmByteCount;
						byte[] buffer = new byte[30 * 1024];
						String fileName = null;
						int tag = 0;
						out = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
						imageIn = new ByteArrayInputStream(out.toByteArray());
						// One name is fixed before the chunk loop so that every chunk of this
						// image carries the same `fileName`; the current time plus a random int
						// keeps names apart between images.
						fileName = "photo_android" + System.currentTimeMillis() + "" + new Random().nextInt(1073741823) + ".jpg";

						bmByteCount = out.size();
						// `end` is the whole number of full chunks. For example, 70000 bytes gives
						// end = 70000 / 30720 = 2, and the chunks 30720, 30720 and 8560 bytes go
						// out with tag 0, 1 and 2, so the last tag equals `end`.
						int end = bmByteCount / buffer.length;
						while (true)
						{
							int count = imageIn.read(buffer);
							if (count < 0)
							{
								break;
							}
							// Only the first `count` bytes are encoded, because the final read
							// usually fills only part of the buffer.
							String uploadBuffer = new String(Base64.encode(buffer, 0, count, Base64.DEFAULT));

							final SoapObject rpc = new SoapObject(NAMESPACE, methodName);
							rpc.addProperty("id", "");
							// The key and key password are computed from the current time for each
							// chunk request, not once per upload.
							Date curDate = new Date(System.currentTimeMillis());
							rpc.addProperty("userKey", Util.getUSER_KEY(curDate));
							rpc.addProperty("userKeyPwd", Util.getUSER_KEYPWD(curDate));
							rpc.addProperty("image", uploadBuffer);
							rpc.addProperty("fileName", fileName);
							if (!TextUtils.isEmpty(userNo))
							{
								rpc.addProperty("userNo", userNo);
							}
							if (!TextUtils.isEmpty(albumsId))
							{
								rpc.addProperty("albumsId", albumsId);
							}
							rpc.addProperty("tag", tag);
							rpc.addProperty("end", end);
							final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
							envelope.bodyOut = rpc;

							// 设置是否调用的是.Net开发的WebService
							envelope.dotNet = true;

							envelope.setOutputSoapObject(rpc);
							Log.e("上传图片地址", URL);
							final HttpTransportSE ht = new HttpTransportSE(URL);
							ht.debug = true;
							try
							{

								ht.call(SOAP_ACTION, envelope);
								Object obj = envelope.bodyIn;
								String s = obj.toString();
								System.out.println("obj.toString()================" + obj.toString());
								// Keeps the reply text from "success" up to the first ";", and
								// each chunk overwrites it, so the last chunk's answer stands for
								// the image. If either marker is missing the substring call
								// throws, and the catch below handles it.
								fileNames = s.substring(s.indexOf("success"), s.indexOf(";"));
							} catch (Exception e)
							{
								e.printStackTrace();
								// One failed chunk ends the whole upload with "": any remaining
								// images are not sent and earlier results are dropped, so the
								// callback gets `fail()`.
								return "";
							}
							tag++;
						}
						out.close();
						imageIn.close();
					} catch (FileNotFoundException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						e.printStackTrace();
					} finally
					{
						// The bitmap is recycled after every loaded image, including when a stream
						// error was caught.
						bm.recycle();
					}
					str.append(fileNames).append("|_|");
				}
				return str.toString();

			}
		});

	}

	/**
	 * Variant that always calls one fixed SOAP method, compresses through `Util.compressImage`
	 * before JPEG encoding, and uses a different separator. Each chunk carries the total byte
	 * `length` in place of `end`, and no user or album fields are sent.
	 */
	public static void uploadImageFromLocalFiles(final String[] localFiles, final UpLoadPicCallBack callback)
	{

		Util.asynTask(new IAsynTask()
		{

			@Override
			public void updateUI(Serializable runData)
			{
				String result = (String) runData;

				// Same empty test as the other method, but with the "*|-_-|*" separator this `run`
				// appends.
				if (TextUtils.isEmpty(result) || TextUtils.isEmpty(result.replace("*|-_-|*", "")))
				{
					callback.fail();
				} else
				{
					callback.success(result.replace("success:", ""));
				}

			}

			@SuppressLint("NewApi")
			@Override
			public Serializable run()
			{
				String fileNames = "";
				String NAMESPACE = "http://mynameislin.cn/";
				String METHOD_NAME = "uploadMoodImage";
				String URL = "http://" + Web.imgUServer + "/ImageServiceUpLoad.asmx";
				String SOAP_ACTION = NAMESPACE + METHOD_NAME;
				Log.e("地址xxx", SOAP_ACTION);
				StringBuilder str = new StringBuilder();
				for (int k = 0; k < localFiles.length; k++)
				{
					Bitmap bm = Util.getBitmapByNetWork(localFiles[k]);
					System.out.println(localFiles[k]);
					if (bm == null || bm.isRecycled())
					{
						continue;
					}
					bm = Util.compressImage(bm);
					try
					{
						ByteArrayOutputStream out = null;
						InputStream imageIn;
						int bmByteCount;
						byte[] buffer = new byte[30 * 1024];
						String fileName = null;
						int tag = 0;
						out = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
						imageIn = new ByteArrayInputStream(out.toByteArray());
						fileName = "mood_android" + System.currentTimeMillis() + new Random().nextInt(1073741823) + ".jpg";

						bmByteCount = out.size();
						while (true)
						{
							int count = imageIn.read(buffer);
							if (count < 0)
							{
								break;
							}
							String uploadBuffer = new String(Base64.encode(buffer, 0, count, Base64.DEFAULT));

							final SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
							rpc.addProperty("id", "");
							Date curDate = new Date(System.currentTimeMillis());
							rpc.addProperty("userKey", Util.getUSER_KEY(curDate));
							rpc.addProperty("userKeyPwd", Util.getUSER_KEYPWD(curDate));
							rpc.addProperty("image", uploadBuffer);
							rpc.addProperty("fileName", fileName);
							rpc.addProperty("tag", tag);
							// Every chunk repeats the full compressed size, e.g. 70000 bytes is
							// sent three times with tag 0, 1 and 2.
							rpc.addProperty("length", bmByteCount);
							final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
							envelope.bodyOut = rpc;

							// 设置是否调用的是.Net开发的WebService
							envelope.dotNet = true;

							envelope.setOutputSoapObject(rpc);
							Log.e("请求地址", URL + "KKK");
							final HttpTransportSE ht = new HttpTransportSE(URL);
							ht.debug = true;
							try
							{
								Log.e("问题", "1");
								ht.call(SOAP_ACTION, envelope);
								Log.e("问题", "2");
								Object obj = envelope.bodyIn;
								Log.e("问题", "3");
								String s = obj.toString();
								Log.e("问题", "4");
								System.out.println("obj.toString()================" + obj.toString());
								Log.e("问题", "5");
								// Same "success" to first ";" cut as the other method; a reply
								// missing either marker throws into the catch below and the whole
								// call returns "".
								s = s.substring(s.indexOf("success"), s.indexOf(";"));
								Log.e("问题", "6");
								fileNames = s;
							} catch (Exception e)
							{
								Log.e("文件未发布3", e.toString());
								e.printStackTrace();
								return "";
							}
							tag++;
						}
						out.close();
						imageIn.close();
					} catch (FileNotFoundException e)
					{
						Log.e("文件未发布1", e.toString());
						e.printStackTrace();
					} catch (IOException e)
					{
						Log.e("文件未发布2", e.toString());
						e.printStackTrace();
					} finally
					{
						bm.recycle();
					}
					// Appended after each image that loaded, so `updateUI` can strip all
					// separators and check whether anything remains.
					str.append(fileNames).append("*|-_-|*");
				}
				return str.toString();

			}
		});

	}
}
