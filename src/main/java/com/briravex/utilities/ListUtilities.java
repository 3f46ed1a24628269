/*
 * Provides list helpers that split separator-joined text into strings, longs or integers and join
 * lists or arrays back into text. Other helpers sort longs, copy, merge and compare lists.
 * AlarmsReceiver stores its identifier list through getStrings and getString with the newline
 * default. Null text or lists mostly give an empty list or empty string instead of an exception.
 */
package com.briravex.utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListUtilities {
	/**
	 * A value that contains a newline is read back as several elements.
	 */
	private static final String VALUES_SEPARATOR = "\n";

	public static int indexOf(List<?> list, Object value, int default_value) {
        int idx = list.indexOf(value);
        // Returns the caller's fallback instead of -1 when the value is absent.
        return idx != -1?idx:default_value;
	}
	
	/**
	 * Sorts in place and returns the same list: true gives ascending order and false descending,
	 * so [3, 1, 2] becomes [1, 2, 3] or [3, 2, 1].
	 */
	public static List<Long> sort(List<Long> list, boolean down_to_up) {
		if (list != null) {
			if (down_to_up) {
				Collections.sort(list, new Comparator<Long>() {
					@Override
					public int compare(Long lhs, Long rhs) { return (lhs < rhs ? -1 : (lhs > rhs ? 1 : 0)); }
				});
			} else {
				Collections.sort(list, new Comparator<Long>() {
					@Override
					public int compare(Long lhs, Long rhs) { return (lhs < rhs ? 1 : (lhs > rhs ? -1 : 0)); }
				});
			}
		}
		return list;
	}
	
	/**
	 * Appends to lista, creating it when null; null or empty text adds nothing. The separator is a
	 * regular expression, and trailing empty pieces are dropped, so "a\n\nb\n" gives [a, "", b].
	 */
	public static List<String> getStrings(List<String> lista, String texto, String separador) {
		if (lista == null) lista = new ArrayList<String>();
		if (texto != null) {
			if (texto.length() > 0) {
				String elements[] = texto.split(separador);
				for (String element : elements) {
					lista.add(element);
				}
			}
		}
		return lista;
	}

	public static List<String> getStrings(List<String> lista, String texto) {
		return getStrings(lista, texto, VALUES_SEPARATOR);
	}

	public static List<String> getStrings(String texto, String separador) {
		return getStrings(null, texto, separador);
	}
	
	public static List<String> getStrings(String texto) {
		return getStrings(null, texto, VALUES_SEPARATOR);
	}
	
	/**
	 * Joins each element's toString with the separator only between elements, so [a, b, c] gives
	 * "a\nb\nc". A null list, an empty list and [""] all give "", which reads back as an empty
	 * list.
	 */
	public static String getString(List<?> lista, String separador) {
		String texto = "";
		
		if ((lista != null) && (! lista.isEmpty())) {
			String prefijo = "";
			for (int i = 0, j = lista.size(); i < j; i++) {
				texto = String.format("%s%s%s", texto, prefijo, lista.get(i).toString());
				prefijo = separador;
			}
		}
		
		return texto;
	}
	
	public static String getString(List<?> lista) {
		return getString(lista, VALUES_SEPARATOR);
	}

	public static String getString(String[] array, String separador) {
		String texto = "";
		
		if ((array != null) && (array.length > 0)) {
			String prefijo = "";
			for (int i = 0, j = array.length; i < j; i++) {
				// A null element is written as the text "null".
				texto = String.format("%s%s%s", texto, prefijo, array[i]);
				prefijo = separador;
			}
		}
		
		return texto;
	}
	
	public static String getString(String[] array) {
		return getString(array, VALUES_SEPARATOR);
	}

	public static List<Long> getLongs(List<Long> lista, String texto, String separador) {
		if (lista == null) lista = new ArrayList<Long>();
		if (texto != null) {
			if (texto.length() > 0) {
				String elements[] = texto.split(separador);
				for (String element : elements) {
					// Each piece is converted by NumberUtilities.parseLong, so its handling of bad
					// text decides what gets added.
					lista.add(NumberUtilities.parseLong(element));
				}
			}
		}
		return lista;
	}
	
	public static List<Long> getLongs(List<Long> lista, String texto) {
		return getLongs(lista, texto, VALUES_SEPARATOR);
	}
	
	public static List<Long> getLongs(String texto, String separador) {
		return getLongs(null, texto, separador);
	}

	public static List<Long> getLongs(String texto) {
		return getLongs(null, texto, VALUES_SEPARATOR);
	}

	public static List<Integer> getIntegers(List<Integer> lista, String texto, String separador) {
		if (lista == null) lista = new ArrayList<Integer>();
		if (texto != null) {
			if (texto.length() > 0) {
				String elements[] = texto.split(separador);
				for (String element : elements) {
					lista.add(NumberUtilities.parseInt(element));
				}
			}
		}
		return lista;
	}
	
	public static List<Integer> getIntegers(List<Integer> lista, String texto) {
		return getIntegers(lista, texto, VALUES_SEPARATOR);
	}
	
	public static List<Integer> getIntegers(String texto, String separador) {
		return getIntegers(null, texto, separador);
	}

	public static List<Integer> getIntegers(String texto) {
		return getIntegers(null, texto, VALUES_SEPARATOR);
	}
	
	/**
	 * Shallow copy: the elements are shared, and null gives null.
	 */
	public static <E> List<E> clone(List<E> lista) {
		List<E> newList = null;
		if (lista != null) {
			newList = new ArrayList<E>();
			for (E object : lista) newList.add(object);
		}
		return newList;
	}
	
	/**
	 * Trims each element in place and returns the same list.
	 */
	public static List<String> trim(List<String> lista) {
		if (lista != null)
			for (int i=0; i<lista.size(); i++)
				lista.set(i, lista.get(i).trim());
		return lista;
	}
	
	public static <E> void copy(List<E> lista_destino, List<E> lista_origen) {
		// The destination is cleared first, so a null source leaves it empty.
		lista_destino.clear();
		if (lista_origen != null)
			for (E elemento : lista_origen)
				lista_destino.add(elemento);
	}
	
	public static <E> void combine(List<E> destino, List<E> lista, boolean allow_duplicates) {
		if ((lista != null) && (! lista.isEmpty())) {
			for (E elemento : lista) {
				// Without duplicates, each element is checked against destino as it grows, so
				// repeats inside lista are also added once: [a] merged with [a, b, b] gives [a,
				// b], or [a, a, b, b] when duplicates are allowed.
				boolean hay_que_anadirlo = allow_duplicates ||((! allow_duplicates) && (! destino.contains(elemento)));
				if (hay_que_anadirlo) destino.add(elemento);
			}
		}
	}

	// Same size and every element of the first list present in the second one
	public static <E> boolean equals(List<E> lista_1, List<E> lista_2) {
		// Order is ignored, and only membership is checked, so [a, a, b] and [a, b, b] compare
		// equal.
		boolean sonIguales = true;
		
		if (lista_1 == null) {
			sonIguales = lista_2 == null;
		} else {
			if (lista_2 == null) {
				sonIguales = false;
			} else {
				sonIguales = lista_1.size() == lista_2.size();
				if (sonIguales) {
					for (E elemento : lista_1) {
						if (! lista_2.contains(elemento)) {
							sonIguales = false;
							break;
						}
					}
				}
			}
		}
		
		return sonIguales;
	}
}
