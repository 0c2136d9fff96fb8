package jp.tjkapp.adfurikunsdk.moviereward;

/** How networks are picked. Only the waterfall (score order) exists here. */
public enum DeliveryWeightMode {
	WATERFALL;

	/** Every value maps to WATERFALL, the one mode there is. */
	public static DeliveryWeightMode fromValue(int value) {
		return WATERFALL;
	}
}
