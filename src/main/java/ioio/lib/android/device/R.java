package ioio.lib.android.device;

/**
 * Auxiliary class that defines IDs to the embedded resources of this file.
 */
public final class R {
	private R() {}

	public static final class xml {
		public static final int device_filter = 0x7f0f0001;

		private xml() {}
	}
}
