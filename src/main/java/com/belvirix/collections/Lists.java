package com.belvirix.collections;

import com.belvirix.util.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Lists {
	public static <E> ArrayList<E> newArrayList() {
		return new ArrayList<E>();
	}

	@SafeVarargs
	public static <E> ArrayList<E> newArrayList(E... elements) {
		ArrayList<E> list = new ArrayList<E>(elements.length);
		Collections.addAll(list, elements);
		return list;
	}

	public static <E> ArrayList<E> newArrayList(Collection<? extends E> elements) {
		return new ArrayList<E>(elements);
	}

	public static <E> LinkedList<E> newLinkedList() {
		return new LinkedList<E>();
	}

	/**
	 * Returns a new list holding, in order, the elements for which the predicate returns true. The
	 * given list is not changed.
	 */
	public static <E> List<E> filter(List<E> list, Predicate<? super E> predicate) {
		List<E> filtered = new ArrayList<E>();
		for (E element : list) {
			if (predicate.apply(element)) {
				filtered.add(element);
			}
		}
		return filtered;
	}
}
