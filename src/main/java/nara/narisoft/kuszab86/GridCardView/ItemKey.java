package nara.narisoft.kuszab86.GridCardView;

// The places of an item's texts, in this order
public enum ItemKey {
    /**
     * The ordinal is the index in an item list, so reordering changes which entry each text reads.
     */
    IMAGE, ITEM, SUB, TIP, LABEL_PRIME, LABEL_SECOND, LABEL_TIP, LABEL_TIP_SECOND
}
