/*
 * Stand-in for the svg-android library's SVGParser: parsePath reads SVG path data (M L H V C S Q T A Z,
 * absolute and relative) into an android.graphics.Path. An arc (A) is drawn as a line to its end point.
 */
package com.larvalabs.svgandroid;

import android.graphics.Path;

public class SVGParser {
	public static Path parsePath(String d) {
		Path path = new Path();
		int[] at = {0};
		char cmd = 'M';
		char last = 'M';
		float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
		while (skip(d, at) < d.length()) {
			int before = at[0];
			char c = d.charAt(at[0]);
			if (Character.isLetter(c)) {
				cmd = c;
				at[0]++;
			} else if (cmd == 'M') {
				cmd = 'L';
			} else if (cmd == 'm') {
				cmd = 'l';
			}
			boolean relative = Character.isLowerCase(cmd);
			float ox = relative ? x : 0, oy = relative ? y : 0;
			char upper = Character.toUpperCase(cmd);
			switch (upper) {
			case 'M':
				x = startX = ox + number(d, at);
				y = startY = oy + number(d, at);
				path.moveTo(x, y);
				break;
			case 'L':
				x = ox + number(d, at);
				y = oy + number(d, at);
				path.lineTo(x, y);
				break;
			case 'H':
				x = ox + number(d, at);
				path.lineTo(x, y);
				break;
			case 'V':
				y = oy + number(d, at);
				path.lineTo(x, y);
				break;
			case 'C':
			case 'S': {
				float x1 = last == 'C' || last == 'S' ? 2 * x - ctrlX : x;
				float y1 = last == 'C' || last == 'S' ? 2 * y - ctrlY : y;
				if (upper == 'C') {
					x1 = ox + number(d, at);
					y1 = oy + number(d, at);
				}
				ctrlX = ox + number(d, at);
				ctrlY = oy + number(d, at);
				x = ox + number(d, at);
				y = oy + number(d, at);
				path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
				break;
			}
			case 'Q':
			case 'T':
				if (upper == 'Q') {
					ctrlX = ox + number(d, at);
					ctrlY = oy + number(d, at);
				} else {
					ctrlX = last == 'Q' || last == 'T' ? 2 * x - ctrlX : x;
					ctrlY = last == 'Q' || last == 'T' ? 2 * y - ctrlY : y;
				}
				x = ox + number(d, at);
				y = oy + number(d, at);
				path.quadTo(ctrlX, ctrlY, x, y);
				break;
			case 'A':
				number(d, at);
				number(d, at);
				number(d, at);
				at[0] = skip(d, at) + 1;
				at[0] = skip(d, at) + 1;
				x = ox + number(d, at);
				y = oy + number(d, at);
				path.lineTo(x, y);
				break;
			case 'Z':
				path.close();
				x = startX;
				y = startY;
				break;
			}
			if (at[0] == before)
				throw new IllegalArgumentException("Bad path data at " + before + ": " + d);
			last = upper;
		}
		return path;
	}

	private static int skip(String d, int[] at) {
		while (at[0] < d.length() && (Character.isWhitespace(d.charAt(at[0])) || d.charAt(at[0]) == ','))
			at[0]++;
		return at[0];
	}

	private static float number(String d, int[] at) {
		int start = skip(d, at);
		int i = start;
		boolean dot = false;
		if (i < d.length() && (d.charAt(i) == '-' || d.charAt(i) == '+'))
			i++;
		for (; i < d.length(); i++) {
			char c = d.charAt(i);
			if (c == '.' && !dot) {
				dot = true;
			} else if ((c == 'e' || c == 'E') && i > start) {
				dot = true;
				if (i + 1 < d.length() && (d.charAt(i + 1) == '-' || d.charAt(i + 1) == '+'))
					i++;
			} else if (!Character.isDigit(c)) {
				break;
			}
		}
		at[0] = i;
		return Float.parseFloat(d.substring(start, i));
	}
}
