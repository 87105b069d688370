/*
 * Turns one glitter layer into twinkling sprites. For each chosen light, the constructor makes one
 * atlas sprite and, through createLightConfig, a set of parallel per-instance lists: position,
 * intensity, step, speed, repeat count, state and an optional variability scale. Every list is
 * indexed first by light and then by instance, so all inner lists of one light have the same
 * length. Each draw call advances a state machine per instance (1 grows to full, 2 fades to zero,
 * 0 resets) and then draws the shared sprite at that instance's position and scale. After four
 * resets an instance jumps to a new random spot.
 */
package app.glitter.io;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.sytenia.glitter.live.wallpaper.decoders.InstructionsPojo.GlitterLayer;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

/**
 * Renders a glitter layer using sprite based lights.
 */
public final class GlitterLayerRenderer extends LayerRenderer
{
	private final GlitterLayer layer;
	/**
	 * Base per-frame step; every step is this value times a random factor in [0.9, 1.4), so it
	 * falls between 0.0063 and 0.0098.
	 */
	private final float speedBase;
	/**
	 * Geometric mean of the screen sides; for example, 1080 by 1920 gives 1440, and light sizes
	 * are fractions of it.
	 */
	private final int baseSize;
	private final Random random;

	/**
	 * One sprite per chosen light, reused for every instance of that light by moving and scaling
	 * it before each draw.
	 */
	private final ArrayList<Sprite> sprites;
	/**
	 * Sprite widths by light, kept so resetLight can center a new position without touching the
	 * sprite.
	 */
	private final ArrayList<Float> spriteSizes;

	/**
	 * Stays empty unless the layer has light variability; every read is guarded by hasVariability.
	 */
	private final ArrayList<ArrayList<Float>> variabilityLists;
	private final ArrayList<ArrayList<float[]>> positionLists;
	private final ArrayList<ArrayList<Float>> intensityLists;
	private final ArrayList<ArrayList<Float>> speedLists;
	private final ArrayList<ArrayList<Float>> stepLists;
	/**
	 * Reset counts per instance; reaching four moves the instance and restarts the count.
	 */
	private final ArrayList<ArrayList<Integer>> repeatCounts;
	/**
	 * Per-instance state: 0 resets, 1 grows, 2 shrinks.
	 */
	private final ArrayList<ArrayList<Integer>> stateLists;

	private final boolean hasVariability;

	public GlitterLayerRenderer(GlitterLayer glLayer, float width, float height, TextureAtlas texAtlas)
	{
		layer = glLayer;
		speedBase = 0.007f;
		baseSize = (int) Math.sqrt(width * height);
		random = new Random();

		sprites = new ArrayList<>();
		spriteSizes = new ArrayList<>();
		variabilityLists = new ArrayList<>();
		positionLists = new ArrayList<>();
		intensityLists = new ArrayList<>();
		speedLists = new ArrayList<>();
		stepLists = new ArrayList<>();
		repeatCounts = new ArrayList<>();
		stateLists = new ArrayList<>();

		hasVariability = glLayer.getLightsVar() != null;

		int index = 0;
		// The order of chosen lights sets the light index used with getLightsDim, getLightsNr and
		// getLightsVar, and requireNonNull throws a NullPointerException if the layer has none.
		for (int elem : Objects.requireNonNull(glLayer.getChosenLights())) {
			// elem picks which indexed "light" region of the atlas this light uses.
			final Sprite sprite = texAtlas.createSprite("light", elem);

			// For example, a dimension of 0.05 with a base of 1440 gives a 72-pixel square sprite.
			final float spriteSize = baseSize * layer.getLightsDim()[index];
			sprite.setBounds(0, 0, spriteSize, spriteSize);
			// Centering the origin makes setScale grow and shrink the sprite around its middle,
			// which matches randomPosition placing the middle on the chosen point.
			sprite.setOriginCenter();

			final LightConfig config = createLightConfig(index++, sprite.getWidth());

			sprites.add(sprite);
			spriteSizes.add(sprite.getWidth());

			addVariabilityList(variabilityLists, config.getFixedScales());
			intensityLists.add(config.getScales());
			positionLists.add(config.getPositions());
			speedLists.add(config.getIncisions());
			stepLists.add(config.getVariabilities());
			repeatCounts.add(config.getRepeats());
			stateLists.add(config.getStates());
		}
	}

	private void addVariabilityList(ArrayList<ArrayList<Float>> list, ArrayList<Float> fixedSc)
	{
		// The list is only filled when the layer has light variability.
		if (hasVariability) {
			list.add(fixedSc);
		}
	}

	private LightConfig createLightConfig(int i, float size)
	{
		final ArrayList<Float> fixedScales = new ArrayList<>();
		final ArrayList<Float> scales = new ArrayList<>();
		final ArrayList<float[]> positions = new ArrayList<>();
		final ArrayList<Float> incisions = new ArrayList<>();
		final ArrayList<Float> variabilities = new ArrayList<>();
		final ArrayList<Integer> repeats = new ArrayList<>();
		final ArrayList<Integer> states = new ArrayList<>();

		// A count of zero leaves all lists empty, so that light is never drawn.
		for (int l = 0, up = layer.getLightsNr()[i]; l < up; l++) {
			final float[] pos = randomPosition(size);

			final float x = pos[0];
			final float y = pos[1];

			final float v = speedBase * (random.nextFloat() * 0.5f + 0.9f);
			variabilities.add(v);

			// Instances start randomly growing or shrinking so they do not pulse in step.
			final int s = 1 + random.nextInt(2);
			states.add(s);

			// Rate term that is multiplied by the frame time, in [0.05, 0.12).
			final float incision = random.nextFloat() * 0.07f + 0.05f;
			incisions.add(incision);

			repeats.add(0);

			positions.add(new float[] {x, y});

			if (hasVariability) {
				// Fixed scale in (1 - var, 1]; a variability of 0.3 gives 0.7 to 1.0, so some
				// lights never reach full size.
				fixedScales.add(1.0f - layer.getLightsVar()[i] * random.nextFloat());
			}
			// A random starting intensity in [0, 1) puts instances out of phase.
			scales.add(random.nextFloat());
		}

		return new LightConfig(fixedScales, scales, positions, incisions, variabilities, repeats, states);
	}

	private void updateIncreasing(int index, int pos, float deltaTime)
	{
		// Per-frame gain is step plus speed times deltaTime; with step 0.007, speed 0.1 and
		// deltaTime 0.016 that is 0.0086, about 116 frames from 0 to 1.
		final float scale = intensityLists.get(index).get(pos) + (stepLists.get(index).get(pos) + speedLists.get(index).get(pos) * deltaTime);
		intensityLists.get(index).set(pos, scale);
		// Going past 1 clamps the intensity and moves the instance to the shrinking state.
		if (intensityLists.get(index).get(pos) > 1) {
			intensityLists.get(index).set(pos, 1f);
			stateLists.get(index).set(pos, stateLists.get(index).get(pos) + 1);
		} else if (intensityLists.get(index).get(pos) < 0) {
			intensityLists.get(index).set(pos, 0f);
			stateLists.get(index).set(pos, stateLists.get(index).get(pos) + 1);
		}
	}

	/**
	 * Generates a random position for a sprite based on its size.
	 *
	 * @param size size of the sprite
	 * @return float array containing x and y position
	 */
	private float[] randomPosition(float size)
	{
		// The layer position holds two corners x1, y1, x2, y2, and each coordinate is picked
		// uniformly between them.
		float
				x = layer.getPosition()[0] + (layer.getPosition()[2] - layer.getPosition()[0]) * random.nextFloat(),
				y = layer.getPosition()[1] + (layer.getPosition()[3] - layer.getPosition()[1]) * random.nextFloat();

		// Shifting by half the size centers the sprite on the picked point; a point at 200 with
		// size 40 puts the left edge at 180.
		x -= size * 0.5f;
		y -= size * 0.5f;

		return new float[] {x, y};
	}

	private void resetLight(int index, int pos)
	{
		// New step and speed use the same ranges as createLightConfig, so each pulse runs at a
		// fresh rate.
		stepLists.get(index).set(pos, speedBase * (random.nextFloat() * 0.5f + 0.9f));
		speedLists.get(index).set(pos, random.nextFloat() * 0.07f + 0.05f);
		repeatCounts.get(index).set(pos, repeatCounts.get(index).get(pos) + 1);
		// Only on the fourth reset does the light move and get a new fixed scale; the three resets
		// before it pulse in place.
		if (repeatCounts.get(index).get(pos) >= 4) {
			positionLists.get(index).set(pos, randomPosition((spriteSizes.get(index))));
			if (hasVariability) {
				variabilityLists.get(index).set(pos, 1.0f - layer.getLightsVar()[index] * random.nextFloat());
			}
			repeatCounts.get(index).set(pos, 0);
		}
		// From 0 the state becomes 1, so the next frame starts growing from intensity 0.
		stateLists.get(index).set(pos, stateLists.get(index).get(pos) + 1);
	}

	private void updateDecreasing(int index, int pos, float deltaTime)
	{
		final float scale = intensityLists.get(index).get(pos) - (stepLists.get(index).get(pos) + speedLists.get(index).get(pos) * deltaTime);
		intensityLists.get(index).set(pos, scale);
		// Falling below 0 clamps the intensity and sets state 0, so the next draw resets the
		// instance.
		if (intensityLists.get(index).get(pos) < 0) {
			intensityLists.get(index).set(pos, 0f);
			stateLists.get(index).set(pos, 0);
		} else if (intensityLists.get(index).get(pos) > 1) {
			intensityLists.get(index).set(pos, 1f);
			stateLists.get(index).set(pos, stateLists.get(index).get(pos) - 1);
		}
	}

	@Override
	public void draw(SpriteBatch batch, float offsetX, float offsetY, float deltaTime)
	{
		int ox = 0, oy;
		for (Sprite sprite : sprites) {
			oy = 0;
			// resetLight swaps the position array with set, which does not change the list's size,
			// so iteration goes on; this frame still draws the old array, at intensity 0.
			for (float[] pos : positionLists.get(ox)) {
				// State 0 resets the light, 1 grows it, 2 shrinks it.
				switch (stateLists.get(ox).get(oy)) {
				case 0: {
					resetLight(ox, oy);
					break;
				}
				case 1: {
					updateIncreasing(ox, oy, deltaTime);
					break;
				}
				case 2: {
					updateDecreasing(ox, oy, deltaTime);
					break;
				}
				}

				sprite.setPosition(pos[0] + offsetX, pos[1] + offsetY);
				// Drawn scale is fixed scale times intensity; for example, 0.8 times 0.5 gives
				// 0.4.
				sprite.setScale(hasVariability ? variabilityLists.get(ox).get(oy) * intensityLists.get(ox).get(oy) : intensityLists.get(ox).get(oy));
				// The caller must already have begun the batch.
				sprite.draw(batch);
				++oy;
			}
			++ox;
		}
	}

	/**
	 * Bundles the seven lists built for one light so the constructor can hand each to its
	 * per-light list.
	 */
	private static final class LightConfig
	{
		private final ArrayList<Float> fixedScale;
		private final ArrayList<Float> scale;
		private final ArrayList<float[]> position;
		private final ArrayList<Float> incision;
		private final ArrayList<Float> variability;
		private final ArrayList<Integer> repeat;
		private final ArrayList<Integer> state;

		public LightConfig(ArrayList<Float> fixedScale,
						   ArrayList<Float> scale,
						   ArrayList<float[]> position,
						   ArrayList<Float> incision,
						   ArrayList<Float> variability,
						   ArrayList<Integer> repeat,
						   ArrayList<Integer> state)
		{
			this.fixedScale = fixedScale;
			this.scale = scale;
			this.position = position;
			this.incision = incision;
			this.variability = variability;
			this.repeat = repeat;
			this.state = state;
		}

		public ArrayList<Float> getFixedScales()
		{
			return fixedScale;
		}

		public ArrayList<Float> getIncisions()
		{
			return incision;
		}

		public ArrayList<float[]> getPositions()
		{
			return position;
		}

		public ArrayList<Integer> getRepeats()
		{
			return repeat;
		}

		public ArrayList<Float> getScales()
		{
			return scale;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof LightConfig)) {
				return false;
			}
			LightConfig other = (LightConfig) obj;
			if (!Objects.equals(fixedScale, other.fixedScale)) {
				return false;
			}
			if (!Objects.equals(scale, other.scale)) {
				return false;
			}
			// Position lists hold float arrays, whose equals compares references, so two configs
			// with equal coordinates in different arrays are not equal.
			if (!Objects.equals(position, other.position)) {
				return false;
			}
			if (!Objects.equals(incision, other.incision)) {
				return false;
			}
			if (!Objects.equals(variability, other.variability)) {
				return false;
			}
			if (!Objects.equals(repeat, other.repeat)) {
				return false;
			}
			if (!Objects.equals(state, other.state)) {
				return false;
			}
			return true;
		}

		public ArrayList<Integer> getStates()
		{
			return state;
		}
		public ArrayList<Float> getVariabilities()
		{
			return variability;
		}

		@Override
		public int hashCode()
		{
			return (((((fixedScale.hashCode() * 31 + scale.hashCode()) * 31 + position.hashCode()) * 31 + incision.hashCode()) * 31 + variability.hashCode()) * 31 + repeat.hashCode()) * 31 + state.hashCode();
		}

		@Override
		public String toString()
		{
			return "LightConfigurations(fixedScale=" + fixedScale + ", scale=" + scale + ", position=" + position + ", incision=" + incision + ", variability=" + variability + ", repeat=" + repeat + ", state=" + state + ")";
		}
	}
}
