package com.elretro.shouyouxia.lib;

import com.elretro.shouyouxia.model.Game;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Game> {

	public PinyinComparator() {
	}

	/**
	 * "@" sorts ahead of every other key and "#" after all others; equal keys compare as 0 and
	 * remaining keys compare by String.compareTo. A null sort key throws NullPointerException.
	 */
	public int compare(Game o1, Game o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
