/*
 * Static helpers for an ads integration: they convert between pixels and density-independent units
 * using the context's display metrics, build adapter status and request objects, and turn server
 * JSON into Bundles and into the ad-response record tt. parseAdResponse walks one JSON object
 * once, overwriting per-key defaults, and records malformed nested values instead of throwing.
 * collectNativeAdSignals runs native-ad signal gathering inside a trace, hands the trace to e_2.a
 * on both success and failure, and maps failures into its own exception types.
 * toServerParametersBundle and getMaxAdContentRating split one JSON object between them: the
 * rating key is dropped from the Bundle and read separately. Shared state is static: three mutable
 * fields with initial values and a set of indexed action and provider constants.
 */
package ads.util;

import dramerex.es0;
import dramerex.g9;
import dramerex.gk2;
import dramerex.hr0;
import dramerex.it0;
import dramerex.l83;
import dramerex.lh2;
import dramerex.lj0;
import dramerex.lt;
import dramerex.mo2;
import dramerex.mr0;
import dramerex.n83;
import dramerex.oq1;
import dramerex.sq1;
import dramerex.ts0;
import dramerex.tt;
import dramerex.wf1;
import dramerex.y73;
import dramerex.yb1;
import dramerex.zn;
import dramerex.zs0;
import dramerex.zy2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AdHelpers {
	public static long cachedTime = -1L;
	public static long cachedOtherTime = -1L;
	public static int cachedMode = 2;
	/**
	 * Shared constants built once at class load; the index passed to each constructor is the only
	 * thing that tells them apart.
	 */
	public static final IndexedAction action5 = new IndexedAction(5);
	public static final IndexedAction action8 = new IndexedAction(8);
	public static final IndexedAction action11 = new IndexedAction(11);
	public static final IndexedAction action14 = new IndexedAction(14);
	public static final IndexedAction action17 = new IndexedAction(17);
	public static final IndexedAction action20 = new IndexedAction(20);
	public static final IndexedAction action23 = new IndexedAction(23);
	public static final IndexedAction action26 = new IndexedAction(26);
	public static final IndexedAction action29 = new IndexedAction(29);
	public static final IndexedProvider provider2 = new IndexedProvider(2);
	public static final IndexedProvider provider5 = new IndexedProvider(5);
	public static final IndexedProvider provider8 = new IndexedProvider(8);
	public static final IndexedProvider provider11 = new IndexedProvider(11);
	public static final IndexedAction action0 = new IndexedAction(0);

	/**
	 * Unit 1 of applyDimension is the dip unit, so the result is dp times density, truncated by
	 * the int cast; e.g. 16 dp at density 2.75 gives 44.0 and returns 44.
	 */
	public static int dpToPx(Context context, int dp) {
		r7.i.e(context, "<this>");
		return (int) TypedValue.applyDimension(1, dp, getDisplayMetrics2(context));
	}

	public static int hashWithSeed(String text, int seed) {
		return HashUtils.combine(seed, 31, text);
	}

	/**
	 * createDefaultAdapterStatus forwards here with the code fixed at 0.
	 */
	public static g9 createAdapterStatus(c4.b_2 initializationState, String description, int code) {
		r7.i.e(initializationState, "initializationState");
		r7.i.e(description, "description");
		return new g9(initializationState, description, code);
	}

	// Looks up a generated extension registry loader first, then falls back to the (empty) service list.
	public static lj0 loadExtensionRegistry() {
		ClassLoader classLoader = AdHelpers.class.getClassLoader();
		if (lj0.class.equals(lj0.class)) {
			Class<?> loaderClass = null;
			try {
				loaderClass = Class.forName("com.google.protobuf.BlazeGeneratedExtensionRegistryLiteLoader", true, classLoader);
			} catch (ClassNotFoundException e) {
			}
			// A loader class found by name is instantiated through its no-argument constructor; a
			// reflective failure surfaces as IllegalStateException wrapping the cause.
			if (loaderClass != null) {
				Object loader;
				try {
					loader = loaderClass.getConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				if (loader != null) {
					throw new ClassCastException();
				}
				throw new NullPointerException();
			}
		}
		Iterator iterator;
		try {
			iterator = Arrays.asList(new AdHelpers[0]).iterator();
		} catch (Throwable th) {
			throw new ServiceConfigurationError(th.getMessage(), th);
		}
		List<Object> loaded = new ArrayList<>();
		while (iterator.hasNext()) {
			try {
				if (iterator.next() != null) {
					throw new ClassCastException();
				}
			} catch (ServiceConfigurationError e) {
				// A configuration error for one entry is logged at SEVERE under lt's logger name
				// and skipped, so the scan continues with the next entry.
				Logger.getLogger(lt.class.getName()).log(Level.SEVERE, "Unable to load lj0", e);
				continue;
			}
			throw new NullPointerException();
		}
		// The result depends on how many entries were collected: exactly one is returned as is,
		// none yields null, and more than one is merged by reflectively invoking a static
		// combine(Collection) on lj0.
		if (loaded.size() == 1) {
			return (lj0) loaded.get(0);
		}
		if (loaded.size() == 0) {
			return null;
		}
		try {
			return (lj0) lj0.class.getMethod("combine", Collection.class).invoke(null, loaded);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each call builds a fresh set from new instances of its four parts; collectNativeAdSignals
	 * takes such a set to start a root trace.
	 */
	public static n83 createTraceMetaSet() {
		return new n83(new lh2(), new yb1(), new gk2(), new dramerex.c7_2());
	}

	/**
	 * Gathers five values from nativeAdUtil for the given layout into an oq1, inside a trace named
	 * CUI_NAME_NATIVE_AD_SIGNAL with empty attributes.
	 */
	public static oq1 collectNativeAdSignals(mo2 rootTraceCreator, n83 traceMetaSet, sq1 nativeAdUtil, FrameLayout layout, Map assetViews, ImageView.ScaleType mediaviewScaleType) {
		try {
			r7.i.e(rootTraceCreator, "rootTraceCreator");
			r7.i.e(traceMetaSet, "traceMetaSet");
			r7.i.e(nativeAdUtil, "nativeAdUtil");
			r7.i.e(assetViews, "assetViews");
			r7.i.e(mediaviewScaleType, "mediaviewScaleType");
			ts0 signalName = ts0.CUI_NAME_NATIVE_AD_SIGNAL;
			y73 activeTrace = l83.b().a;
			e7.s_2 noAttributes = e7.s_2.a;
			// Start a root trace when none is active, otherwise a child of the active one.
			y73 trace;
			if (activeTrace == null) {
				trace = mo2.a(rootTraceCreator, signalName, noAttributes, traceMetaSet);
			} else {
				trace = l83.a(signalName, noAttributes, true);
			}
			oq1 signals;
			try {
				// The five calls run in argument order; only the first also receives the scale
				// type and the asset view map.
				signals = new oq1(nativeAdUtil.a(layout, mediaviewScaleType, assetViews), nativeAdUtil.c(layout),
						nativeAdUtil.b(layout), nativeAdUtil.a(layout), nativeAdUtil.a());
			} catch (Throwable e) {
				try {
					// The trace receives every failure through b before classification;
					// PassThroughException is rethrown before a is called, every other failure is
					// also passed to a.
					trace.b(e);
					if (e instanceof PassThroughException) {
						throw e;
					}
					trace.a(e);
					// Mapping: C7.C0_2 becomes it0, CancellationException becomes hr0, es0 is
					// rethrown unchanged, and anything else is wrapped in mr0.
					if (e instanceof C7.C0_2) {
						throw new it0((C7.C0_2) e);
					}
					if (e instanceof CancellationException) {
						throw new hr0((CancellationException) e);
					}
					if (e instanceof es0) {
						throw e;
					}
					throw new mr0(e);
				} catch (Throwable e1) {
					// Whatever the mapping throws, the finally block hands the trace and that
					// throwable to e_2.a before it propagates.
					try {
						throw e1;
					} finally {
						com.google.android.gms.internal.auth.e_2.a(trace, e1);
					}
				}
			}
			// On success the same finishing call is made with null as the throwable.
			com.google.android.gms.internal.auth.e_2.a(trace, null);
			return signals;
		} catch (Throwable thrown) {
			// Checked throwables from the traced block are rethrown unchanged through sneakyThrow,
			// so the method needs no throws clause.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Every field starts at a default below and is overwritten only when its key appears, so a
	 * null object, or one with no recognised keys, yields a record made only of defaults.
	 */
	public static tt parseAdResponse(com.google.gson.t_2 jsonObject) {
		ArrayList noFillUrls = new ArrayList<>();
		int durationCompanion = B7.a_2.d;
		long oneSecond = M3.i.d(1, B7.c_2.SECONDS);
		int maxParallelRenderers = 1;
		long refreshInterval = 0L;
		long refreshLoadDelay = B7.a_2.g(0L, oneSecond);
		com.google.gson.t_2 biddingData = new com.google.gson.t_2();
		com.google.gson.t_2 responseInfoExtras = new com.google.gson.t_2();
		com.google.gson.t_2 inspectorExtras = new com.google.gson.t_2();
		com.google.gson.t_2 adResponseHeaders = new com.google.gson.t_2();
		long latency = 0L;
		String gwsQueryId = "";
		String adRequestPostBody = "";
		String adapterResponseReplacementKey = "";
		int responseCode = 0;
		zn publicError = null;
		boolean isIdless = false;
		String analyticsQueryAdEventId = "";
		String adRequestUrl = "";
		String adResponseBody = "";
		if (jsonObject != null) {
			// Entries are read through the iterator's c() accessor; entries whose key is null are
			// skipped.
			f6.j_2 iterator = (f6.j_2) jsonObject.a.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = iterator.c();
				String key = (String) entry.getKey();
				com.google.gson.q_2 value = (com.google.gson.q_2) entry.getValue();
				if (key != null) {
					// Keys are dispatched on hashCode and then confirmed with equals, so a
					// different key sharing a hash reaches break and is ignored, as is any
					// unrecognised key.
					switch (key.hashCode()) {
						case -1934789405:
							if (key.equals("adRequestUrl")) {
								adRequestUrl = value.y();
								r7.i.d(adRequestUrl, "getAsString(...)");
							}
							break;
						case -1664768712:
							if (key.equals("inspector_ad_transaction_extras")) {
								// Nested objects: wf1.a is tried first; if it yields null the
								// value is read as a string and parsed into a t_2. A parse failure
								// adds the exception message, or the class name when the message
								// is null, to the ErrorLog messages and keeps the default empty
								// object.
								com.google.gson.t_2 parsed = wf1.a(value);
								if (parsed == null) {
									try {
										parsed = (com.google.gson.t_2) new com.google.gson.n_2()
												.b(com.google.gson.t_2.class, value.y());
									} catch (Exception e) {
										List messages = ErrorLog.of(e, e).messages;
										String message = e.getMessage();
										if (message == null) {
											message = e.getClass().getName();
										}
										messages.add(message);
										parsed = null;
									}
								}
								if (parsed != null) {
									inspectorExtras = parsed;
								}
							}
							break;
						case -1550155393:
							if (key.equals("nofill_urls")) {
								int index = 0;
								// Elements are read as strings and parsed into Uri objects in
								// order; the negative-index guard trips only if the counter wraps
								// past Integer.MAX_VALUE.
								for (Object element : value.k().a) {
									int nextIndex = index + 1;
									if (index < 0) {
										e7.k_2.h();
										throw new NullPointerException();
									}
									com.google.gson.q_2 urlElement = (com.google.gson.q_2) element;
									r7.i.b(urlElement);
									String url = urlElement.y();
									r7.i.d(url, "getAsString(...)");
									Uri uri = Uri.parse(url);
									if (uri != null) {
										noFillUrls.add(uri);
									}
									index = nextIndex;
								}
							}
							break;
						case -1076723292:
							if (key.equals("adapter_response_replacement_key")) {
								adapterResponseReplacementKey = value.y();
								r7.i.d(adapterResponseReplacementKey, "getAsString(...)");
							}
							break;
						case -996058782:
							if (key.equals("adResponseHeaders")) {
								com.google.gson.t_2 parsed = wf1.a(value);
								if (parsed == null) {
									try {
										parsed = (com.google.gson.t_2) new com.google.gson.n_2()
												.b(com.google.gson.t_2.class, value.y());
									} catch (Exception e) {
										List messages = ErrorLog.of(e, e).messages;
										String message = e.getMessage();
										if (message == null) {
											message = e.getClass().getName();
										}
										messages.add(message);
										parsed = null;
									}
								}
								if (parsed != null) {
									adResponseHeaders = parsed;
								}
							}
							break;
						case -878581970:
							if (key.equals("gws_query_id")) {
								gwsQueryId = value.y();
								r7.i.d(gwsQueryId, "getAsString(...)");
							}
							break;
						case -729197079:
							if (key.equals("is_idless")) {
								isIdless = value.b();
							}
							break;
						case -644504941:
							if (key.equals("max_parallel_renderers")) {
								maxParallelRenderers = value.e();
							}
							break;
						case -46576386:
							if (key.equals("latency")) {
								latency = value.u();
							}
							break;
						case 532938054:
							if (key.equals("adResponseBody")) {
								adResponseBody = value.y();
								r7.i.d(adResponseBody, "getAsString(...)");
							}
							break;
						case 864007346:
							if (key.equals("public_error")) {
								r7.i.b(value);
								// A value of type s_2 leaves publicError null; otherwise code and
								// description are read from the nested object, and a failure there
								// is recorded like the nested-object cases and resets publicError
								// to null.
								if (!(value instanceof com.google.gson.s_2)) {
									try {
										int code = value.p().G("code").e();
										String description = value.p().G("description").y();
										r7.i.d(description, "getAsString(...)");
										publicError = new zn(description, code);
									} catch (Exception e) {
										List messages = ErrorLog.of(e, e).messages;
										String message = e.getMessage();
										if (message == null) {
											message = e.getClass().getName();
										}
										messages.add(message);
										publicError = null;
									}
								} else {
									publicError = null;
								}
							}
							break;
						case 868720662:
							if (key.equals("response_info_extras")) {
								// Unlike the other nested objects, this value is taken with p()
								// directly, with no string fallback and no catch around it.
								responseInfoExtras = value.p();
							}
							break;
						case 961728366:
							if (key.equals("adRequestPostBody")) {
								adRequestPostBody = value.y();
								r7.i.d(adRequestPostBody, "getAsString(...)");
							}
							break;
						case 1128093708:
							if (key.equals("analytics_query_ad_event_id")) {
								analyticsQueryAdEventId = value.y();
								r7.i.d(analyticsQueryAdEventId, "getAsString(...)");
							}
							break;
						case 1282999366:
							if (key.equals("refresh_load_delay_time_interval")) {
								int delayCompanion = B7.a_2.d;
								// Both refresh fields convert an integer count of seconds with
								// M3.i.d, e.g. 30 becomes a thirty-second value, replacing the
								// defaults of zero for the interval and the value built above for
								// the delay.
								refreshLoadDelay = M3.i.d(value.e(), B7.c_2.SECONDS);
							}
							break;
						case 1676268331:
							if (key.equals("response_code")) {
								responseCode = value.e();
							}
							break;
						case 1722800622:
							if (key.equals("bidding_data")) {
								com.google.gson.t_2 parsed = wf1.a(value);
								if (parsed == null) {
									try {
										parsed = (com.google.gson.t_2) new com.google.gson.n_2()
												.b(com.google.gson.t_2.class, value.y());
									} catch (Exception e) {
										List messages = ErrorLog.of(e, e).messages;
										String message = e.getMessage();
										if (message == null) {
											message = e.getClass().getName();
										}
										messages.add(message);
										parsed = null;
									}
								}
								if (parsed != null) {
									biddingData = parsed;
								}
							}
							break;
						case 1816824233:
							if (key.equals("refresh_interval")) {
								int intervalCompanion = B7.a_2.d;
								refreshInterval = M3.i.d(value.e(), B7.c_2.SECONDS);
							}
							break;
						default:
							break;
					}
				}
			}
		}
		// Argument order must match tt's constructor; many neighbours share a type (String, t_2,
		// long), so a swapped pair would still compile.
		return new tt(adapterResponseReplacementKey, adRequestPostBody, adRequestUrl, adResponseBody, adResponseHeaders, biddingData, publicError, gwsQueryId, inspectorExtras, isIdless, latency, maxParallelRenderers, noFillUrls, refreshInterval, refreshLoadDelay, responseCode, responseInfoExtras, analyticsQueryAdEventId);
	}

	/**
	 * Each edge is divided by the density and passed through M_2.b; e.g. at density 2.0 a left
	 * edge of 300 px gives 150.0 before M_2.b. Metrics are fetched again for each edge, always
	 * from the same context.
	 */
	public static Rect rectPxToDp(Context context, Rect rect) {
		int left = com.google.android.gms.internal.mlkit_vision_face_bundled.M_2.b(rect.left / getDisplayMetrics2(context).density);
		float top = rect.top;
		DisplayMetrics topMetrics = context.getResources().getDisplayMetrics();
		r7.i.d(topMetrics, "getDisplayMetrics(...)");
		int topDp = com.google.android.gms.internal.mlkit_vision_face_bundled.M_2.b(top / topMetrics.density);
		float right = rect.right;
		DisplayMetrics rightMetrics = context.getResources().getDisplayMetrics();
		r7.i.d(rightMetrics, "getDisplayMetrics(...)");
		int rightDp = com.google.android.gms.internal.mlkit_vision_face_bundled.M_2.b(right / rightMetrics.density);
		float bottom = rect.bottom;
		DisplayMetrics bottomMetrics = context.getResources().getDisplayMetrics();
		r7.i.d(bottomMetrics, "getDisplayMetrics(...)");
		int bottomDp = com.google.android.gms.internal.mlkit_vision_face_bundled.M_2.b(bottom / bottomMetrics.density);
		return new Rect(left, topDp, rightDp, bottomDp);
	}

	/**
	 * Extras are keyed by the adapter's runtime class name in baseRequest.h; when absent, a new
	 * empty Bundle is returned without being stored, so edits to it do not persist. A stored value
	 * of another type fails the cast.
	 */
	public static Bundle getAdapterExtras(b4.p baseRequest, a3.k_2 adapter) {
		r7.i.e(baseRequest, "baseRequest");
		r7.i.e(adapter, "adapter");
		String name = adapter.getClass().getName();
		Object obj = baseRequest.h.get(name);
		if (obj == null) {
			obj = new Bundle();
		}
		return (Bundle) obj;
	}

	/**
	 * Copies every top-level key as a string; values whose y() throws IllegalStateException are
	 * skipped. max_ad_content_rating is removed after the copy because getMaxAdContentRating reads
	 * that key separately.
	 */
	public static Bundle toServerParametersBundle(com.google.gson.t_2 serverParameterData) {
		r7.i.e(serverParameterData, "serverParameterData");
		Bundle bundle = new Bundle();
		for (String str : (Iterable<String>) serverParameterData.a.keySet()) {
			try {
				r7.i.b(str);
				String value = serverParameterData.G(str).y();
				r7.i.d(value, "getAsString(...)");
				bundle.putString(str, value);
			} catch (IllegalStateException ignored) {
			}
		}
		bundle.remove("max_ad_content_rating");
		return bundle;
	}

	public static DisplayMetrics getDisplayMetrics2(Context context) {
		r7.i.e(context, "<this>");
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		r7.i.d(displayMetrics, "getDisplayMetrics(...)");
		return displayMetrics;
	}

	public static GrowableList withDoubledCapacity(GrowableList list) {
		// E.g. size 4 asks for capacity 8 and an empty list asks for 0; a size above 1,073,741,823
		// overflows to a negative capacity.
		return list.withCapacity(list.size() * 2);
	}

	public static d3.a_2 createAdapterRequest(h4.i nativeRequest) {
		r7.i.e(nativeRequest, "nativeRequest");
		h4.g_2 request = (h4.g_2) nativeRequest;
		h4.d_2 mode = request.n;
		// Ordinals are translated through EnumSwitchMaps. Only modes mapped to 1 to 5 combined
		// with options mapped to 1 to 4 yield a fresh d3.a_2, which takes nothing from the
		// request; any other pair throws C7.w_2. The cast above fails for an h4.i that is not an
		// h4.g_2.
		switch (EnumSwitchMaps.requestModeMap[mode.ordinal()]) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				b4.c_2 option = request.o;
				switch (EnumSwitchMaps.requestOptionMap[option.ordinal()]) {
					case 1:
					case 2:
					case 3:
					case 4:
						return new d3.a_2();
					default:
						throw new C7.w_2();
				}
			default:
				throw new C7.w_2();
		}
	}

	/**
	 * Reads the top and bottom edges of the window's content view and returns both divided by
	 * density and passed through M_2.b; with no window or no content view both values are 0.
	 */
	public static d7.g_2 getContentSizeDp(Activity activity) {
		Integer zero = 0;
		Window window = activity.getWindow();
		View viewFindViewById = null;
		if (window != null) {
			viewFindViewById = window.findViewById(android.R.id.content);
		}
		d7.g_2 bounds = viewFindViewById != null ? new d7.g_2(Integer.valueOf(viewFindViewById.getTop()), Integer.valueOf(viewFindViewById.getBottom())) : new d7.g_2(zero, zero);
		int iIntValue = ((Number) bounds.a).intValue();
		int iIntValue2 = ((Number) bounds.b).intValue();
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		r7.i.d(displayMetrics, "getDisplayMetrics(...)");
		Integer firstDp = com.google.android.gms.internal.mlkit_vision_face_bundled.M_2.b(iIntValue / displayMetrics.density);
		DisplayMetrics displayMetrics1 = activity.getResources().getDisplayMetrics();
		r7.i.d(displayMetrics1, "getDisplayMetrics(...)");
		Integer secondDp = com.google.android.gms.internal.mlkit_vision_face_bundled.M_2.b(iIntValue2 / displayMetrics1.density);
		return new d7.g_2(firstDp, secondDp);
	}

	/**
	 * The server value wins whenever the key is present, even when it is an empty string;
	 * otherwise the request configuration's value is returned.
	 */
	public static String getMaxAdContentRating(com.google.gson.t_2 serverParameterData, b4.E_2 requestConfiguration) {
		r7.i.e(serverParameterData, "serverParameterData");
		if (!serverParameterData.a.containsKey("max_ad_content_rating")) {
			return requestConfiguration.a.a;
		}
		String strY = serverParameterData.G("max_ad_content_rating").y();
		r7.i.d(strY, "getAsString(...)");
		return strY;
	}

	/**
	 * Quotes, backslash and the seven control bytes 7 to 13 get their backslash-letter forms,
	 * printable ASCII 32 to 126 is copied, and every other byte becomes a backslash plus three
	 * octal digits.
	 */
	public static String escapeBytes(byte[] bArr) {
		StringBuilder sb = new StringBuilder(bArr.length);
		for (int i2 = 0; i2 < bArr.length; i2++) {
			byte b2 = bArr[i2];
			if (b2 != 34) {
				if (b2 != 39) {
					if (b2 == 92) {
						sb.append("\\\\");
					} else if (b2 != 7) {
						if (b2 != 8) {
							if (b2 != 9) {
								if (b2 != 10) {
									if (b2 != 11) {
										if (b2 != 12) {
											if (b2 != 13) {
												if (b2 >= 32 && b2 <= 126) {
													sb.append((char) b2);
												} else {
													// Bytes are signed, so the masks keep each digit in
													// range: for -1 the top digit is (-1 >>> 6) cast to
													// byte, still -1, masked with 3 to 3, then 7 and 7,
													// giving \377; byte 0 gives \000.
													sb.append('\\');
													sb.append((char) ((((byte) (b2 >>> 6)) & 3) + 48));
													sb.append((char) (((b2 >>> 3) & 7) + 48));
													sb.append((char) ((b2 & 7) + 48));
												}
											} else {
												sb.append("\\r");
											}
										} else {
											sb.append("\\f");
										}
									} else {
										sb.append("\\v");
									}
								} else {
									sb.append("\\n");
								}
							} else {
								sb.append("\\t");
							}
						} else {
							sb.append("\\b");
						}
					} else {
						sb.append("\\a");
					}
				} else {
					sb.append("\\'");
				}
			} else {
				sb.append("\\\"");
			}
		}
		return sb.toString();
	}

	public static r7.k_2 createLookupKey(String str, String str2, Class cls) {
		r7.k_2 kVar = new r7.k_2(str, str2, cls);
		r7.s_2.a.getClass();
		return kVar;
	}

	public static final void addTimingEntry(com.google.gson.t_2 jsonObject, zs0 field, zy2 timing) {
		jsonObject.C(String.valueOf(field.getNumber()), B7.a_2.e(timing.a));
	}

	// True unless this process is the interactive, unlocked foreground process.
	public static boolean isAppInBackground(Context context) {
		r7.i.e(context, "<this>");
		// Any missing system service, or a null process list, returns false, so the app is then
		// treated as not in the background.
		KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
		if (keyguardManager == null) {
			return false;
		}
		PowerManager powerManager = context.getSystemService(PowerManager.class);
		if (powerManager == null) {
			return false;
		}
		ActivityManager activityManager = context.getSystemService(ActivityManager.class);
		if (activityManager == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
		if (runningAppProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
			// Only this process's entry decides: it counts as foreground when the device is
			// interactive, the keyguard is unlocked and its importance is 100
			// (IMPORTANCE_FOREGROUND); otherwise the method returns true.
			if (android.os.Process.myPid() == runningAppProcessInfo.pid) {
				Boolean inForeground = Boolean.FALSE;
				if (powerManager.isInteractive() && !keyguardManager.isKeyguardLocked()) {
					inForeground = Boolean.valueOf(runningAppProcessInfo.importance == 100);
				}
				return !inForeground.booleanValue();
			}
		}
		// No entry matched this pid, so the process is reported as in the background.
		return true;
	}

	/**
	 * E.g. 300 px at density 2.0 gives 150.0 before M_2.b.
	 */
	public static int pxToDp(Context context, int i2) {
		r7.i.e(context, "<this>");
		return com.google.android.gms.internal.mlkit_vision_face_bundled.M_2.b(i2 / getDisplayMetrics2(context).density);
	}

	/**
	 * i2 is a bit mask, not the status code: bit 1 replaces the state with NOT_STARTED and bit 2
	 * replaces the description with an empty string; e.g. 3 replaces both and 0 neither, and the
	 * code is always 0.
	 */
	public static g9 createDefaultAdapterStatus(c4.b_2 initializationState, String str, int i2) {
		if ((i2 & 1) != 0) {
			initializationState = c4.b_2.NOT_STARTED;
		}
		if ((i2 & 2) != 0) {
			str = "";
		}
		return createAdapterStatus(initializationState, str, 0);
	}

	/**
	 * Width and height of the content view are read in pixels, then each is divided by density and
	 * passed through M_2.b before return; a missing window or content view gives 0 and 0.
	 */
	public static d7.g_2 getContentSizePx(Activity activity) {
		Integer zero = 0;
		r7.i.e(activity, "<this>");
		Window window = activity.getWindow();
		View viewFindViewById = null;
		if (window != null) {
			viewFindViewById = window.findViewById(android.R.id.content);
		}
		d7.g_2 size = viewFindViewById != null ? new d7.g_2(Integer.valueOf(viewFindViewById.getWidth()), Integer.valueOf(viewFindViewById.getHeight())) : new d7.g_2(zero, zero);
		int width = ((Number) size.a).intValue();
		int height = ((Number) size.b).intValue();
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		r7.i.d(displayMetrics, "getDisplayMetrics(...)");
		Integer widthDp = com.google.android.gms.internal.mlkit_vision_face_bundled.M_2.b(width / displayMetrics.density);
		DisplayMetrics displayMetrics1 = activity.getResources().getDisplayMetrics();
		r7.i.d(displayMetrics1, "getDisplayMetrics(...)");
		Integer heightDp = com.google.android.gms.internal.mlkit_vision_face_bundled.M_2.b(height / displayMetrics1.density);
		return new d7.g_2(widthDp, heightDp);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
