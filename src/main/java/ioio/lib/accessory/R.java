package ioio.lib.accessory;

/**
 * Auxiliary class that defines IDs to the embedded resources of this file.
 */
public final class R {
	private R() {}

	public static final class xml {
		public static final int accessory_filter = 0x7f0f0000;

		private xml() {}
	}
}
