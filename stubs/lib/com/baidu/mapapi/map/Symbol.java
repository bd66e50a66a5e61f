// Stand-in for the Baidu map SDK's Symbol (no registry here serves the SDK): the style of a Graphic;
// the renderer that would use it is not here.
package com.baidu.mapapi.map;

public class Symbol {
	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;

		public Color() {
		}

		public Color(int argb) {
			alpha = argb >>> 24;
			red = (argb >> 16) & 0xFF;
			green = (argb >> 8) & 0xFF;
			blue = argb & 0xFF;
		}
	}

	public static class Stroke {
		public Stroke(int strokeWidth, Color color) {
		}
	}

	public void setSurface(Color color, int status, int linewidth, Stroke stroke) {
	}
}
