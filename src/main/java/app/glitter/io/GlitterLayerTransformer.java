/*
 * Maps a glitter layer from relative 0-to-1 coordinates to screen pixels, working on a deep copy.
 * Layers named "Rectangle" hold two corners in the position array, "BackLights" hold x, y pairs,
 * and any other layer uses its position as a frame into which each pixel position is placed. In
 * landscape, coordinates are first rotated one way or the other depending on the display
 * orientation. centerScaleY and centerScaleX then stretch every value away from the screen center.
 * Rectangle and other layers also scale their light dimensions and counts.
 */
package app.glitter.io;

import com.sytenia.glitter.live.wallpaper.decoders.InstructionsPojo.GlitterLayer;

import app.session.AppState;

import java.util.ArrayList;

/**
 * Adapts a glitter layer given in relative coordinates to the screen size and orientation.
 */
public final class GlitterLayerTransformer
{
	public GlitterLayerTransformer() {}

	/**
	 * Returns a scaled copy of the given layer; the layer itself is not modified.
	 */
	public final GlitterLayer transformLayer(GlitterLayer layer, float width, float height, float heightRatio, float widthRatio, float lightCountChanger, float lightDimChanger)
	{
		// Every array is cloned, pixel positions row by row, so the in-place edits below never
		// reach the caller's layer; position and light dimensions are cloned without a null check,
		// so they must be present.
		final GlitterLayer glLayer = layer.copy(layer.getLayerName(),
				layer.getPosition().clone(),
				layer.getChosenLights() != null ? layer.getChosenLights().clone() : null,
				layer.getLightsNr() != null ? layer.getLightsNr().clone() : null,
				layer.getLightsDim().clone(),
				layer.getLightsVar() != null ? layer.getLightsVar().clone() : null,
				copyPixelPositions(layer.getPixelPositions()),
				layer.getAliases() != null ? layer.getAliases().clone() : null,
				layer.getProbabilities() != null ? layer.getProbabilities().clone() : null);

		// A square screen counts as landscape.
		boolean land = width >= height;
		float pos[] = glLayer.getPosition();
		// The stretch factor on each axis works out to 1 plus this offset over half the axis. In
		// landscape the height axis therefore grows by heightRatio and the width axis by
		// widthRatio, while in portrait the two ratios swap axes.
		float sx = (land ? heightRatio - 1.0f : widthRatio - 1.0f) * 0.5f * height;
		float sy = width * ((land ? widthRatio - 1.0f : heightRatio - 1.0f) * 0.5f);

		final String layerName = glLayer.getLayerName();
		if ("Rectangle".equals(layerName)) {
			if (land) {
				// In landscape the relative coordinates are rotated; the direction depends on this value.
				switch (AppState.Companion.getDisplayOrientation()) {
				case 1: {
					// Old values are read into temporaries first because pos is overwritten in
					// place. Taking the new first corner from 1 - pos[3] and the second from 1 -
					// pos[1] keeps the first corner the smaller one after flipping.
					float w1 = (1 - pos[3]) * width;
					float w2 = pos[0] * height;
					float w3 = (1 - pos[1]) * width;
					float w4 = pos[2] * height;

					pos[0] = centerScaleY(w1, sy, width);
					pos[1] = centerScaleX(w2, sx, height);
					pos[2] = centerScaleY(w3, sy, width);
					pos[3] = centerScaleX(w4, sx, height);

					break;
				}
				case 2: {
					float w1 = pos[1] * width;
					float w2 = (1 - pos[2]) * height;
					float w3 = pos[3] * width;
					float w4 = (1 - pos[0]) * height;

					pos[0] = centerScaleY(w1, sy, width);
					pos[1] = centerScaleX(w2, sx, height);
					pos[2] = centerScaleY(w3, sy, width);
					pos[3] = centerScaleX(w4, sx, height);

					break;
				}
				default: {
					float w1 = (1 - pos[3]) * width;
					float w2 = pos[0] * height;
					float w3 = (1 - pos[1]) * width;
					float w4 = pos[2] * height;

					pos[0] = centerScaleY(w1, sy, width);
					pos[1] = centerScaleX(w2, sx, height);
					pos[2] = centerScaleY(w3, sy, width);
					pos[3] = centerScaleX(w4, sx, height);

					break;
				}
				}
			} else {
				pos[0] = centerScaleY(pos[0] * width, sy, width);
				pos[1] = centerScaleX(pos[1] * height, sx, height);
				pos[2] = centerScaleY(pos[2] * width, sy, width);
				pos[3] = centerScaleX(pos[3] * height, sx, height);
			}

			for (int i = 0, up = glLayer.getLightsDim().length; i < up; i++) {
				glLayer.getLightsDim()[i] = glLayer.getLightsDim()[i] * lightDimChanger;
			}

			if (glLayer.getLightsNr() != null) {
				for (int i = 0, up = glLayer.getLightsNr().length; i < up; i++) {
					// The cast truncates: 7 lights with a changer of 0.5 become 3, and any result
					// below 1 becomes 0.
					glLayer.getLightsNr()[i] = (int) (glLayer.getLightsNr()[i] * lightCountChanger);
				}
			}
		} else if ("BackLights".equals(layerName)) {
			ArrayList<Float> temp = null;
			if (land) {
				temp = new ArrayList<>(pos.length);
				// Steps through x, y pairs, so the array length must be even.
				for (int i = 0, up = pos.length - 1; i <= up; i += 2) {
					// Orientation 2 takes the new x from y and flips x into the new y; otherwise y
					// is flipped and x is kept.
					float w1 = AppState.Companion.getDisplayOrientation() == 2 ? pos[i + 1] : 1 - pos[i + 1];
					float w2 = AppState.Companion.getDisplayOrientation() == 2 ? 1 - pos[i] : pos[i];

					temp.add(centerScaleY(w1 * width, sy, width));
					temp.add(centerScaleX(w2 * height, sx, height));
				}
			}
			for (int i = 0, up = pos.length; i < up; i++) {
				// temp exists only in landscape, where it replaces pos; in portrait, even indexes
				// are x and odd ones are y.
				pos[i] = land ? temp.get(i) : i % 2 == 0 ? centerScaleY(pos[i] * width, sy, width) : centerScaleX(pos[i] * height, sx, height);
			}
		} else {
			// Here the position array itself stays unchanged; it gives the frame origin (w1, w2)
			// and extent (w3, w4) used to map each pixel position.
			if (land) {
				switch (AppState.Companion.getDisplayOrientation()) {
				case 1: {
					float w1 = (1 - pos[1]) * width;
					float w2 = pos[0] * height;
					float w3 = pos[3] * width;
					float w4 = pos[2] * height;

					if (glLayer.getPixelPositions() != null) {
						for (float aliasPosition[] : glLayer.getPixelPositions()) {
							// The original first coordinate is saved because the next line
							// overwrites it and the line after still needs it.
							float value = aliasPosition[0];
							aliasPosition[0] = centerScaleY(w1 - w3 * aliasPosition[1], sy, width);
							aliasPosition[1] = centerScaleX(w2 + w4 * value, sx, height);
						}
					}
					break;
				}
				case 2: {
					float w1 = pos[1] * width;
					float w2 = (1 - pos[0]) * height;
					float w3 = pos[3] * width;
					float w4 = pos[2] * height;

					if (glLayer.getPixelPositions() != null) {
						for (float aliasPosition[] : glLayer.getPixelPositions()) {
							float value = aliasPosition[0];
							aliasPosition[0] = centerScaleY(w1 + w3 * aliasPosition[1], sy, width);
							aliasPosition[1] = centerScaleX(w2 - w4 * value, sx, height);
						}
					}
					break;
				}
				default: {
					float w1 = (1 - pos[1]) * width;
					float w2 = pos[0] * height;
					float w3 = pos[3] * width;
					float w4 = pos[2] * height;

					if (glLayer.getPixelPositions() != null) {
						for (float aliasPosition[] : glLayer.getPixelPositions()) {
							float value = aliasPosition[0];
							aliasPosition[0] = centerScaleY(w1 - w3 * aliasPosition[1], sy, width);
							aliasPosition[1] = centerScaleX(w2 + w4 * value, sx, height);
						}
					}
					break;
				}
				}
			} else {
				float w1 = pos[0] * width;
				float w2 = pos[1] * height;
				float w3 = pos[2] * width;
				float w4 = pos[3] * height;

				if (glLayer.getPixelPositions() != null) {
					for (float aliasPosition[] : glLayer.getPixelPositions()) {
						// For example, width 1000, pos[0] 0.1, pos[2] 0.5 and a relative x of 0.5
						// give 100 + 250 = 350 before stretching.
						aliasPosition[0] = centerScaleY(w1 + w3 * aliasPosition[0], sy, width);
						aliasPosition[1] = centerScaleX(w2 + w4 * aliasPosition[1], sx, height);
					}
				}
			}

			for (int i = 0, up = glLayer.getLightsDim().length; i < up; i++) {
				glLayer.getLightsDim()[i] = glLayer.getLightsDim()[i] * lightDimChanger;
			}

			if (glLayer.getLightsNr() != null) {
				for (int i = 0, up = glLayer.getLightsNr().length; i < up; i++) {
					glLayer.getLightsNr()[i] = (int) (glLayer.getLightsNr()[i] * lightCountChanger);
				}
			}
		}

		return glLayer;
	}

	private static float[][] copyPixelPositions(float[][] pixelPositions)
	{
		// A null input stays null, and each row must be non-null.
		if (pixelPositions == null) {
			return null;
		}
		final float[][] copy = new float[pixelPositions.length][];
		for (int i = 0; i < pixelPositions.length; i++) {
			copy[i] = pixelPositions[i].clone();
		}
		return copy;
	}

	private static final float centerScaleY(float w1, float sy, float width)
	{
		// Moves a value away from the center in proportion to its distance: with width 1080 and sy
		// 54, 1080 becomes 1134, 0 becomes -54, and 540 stays unchanged.
		return w1 + sy * (w1 - width * 0.5f) / (width * 0.5f);
	}

	private static final float centerScaleX(float w1, float sx, float height)
	{
		// Same stretch for the other axis, using sx and height.
		return w1 + sx * (w1 - height * 0.5f) / (height * 0.5f);
	}
}
