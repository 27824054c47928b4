/*
 * Runs the player character of a side-scrolling runner. The character is a Box2D body pushed right
 * at 8 units per second, with an animated 3D model and four particle effects placed at its
 * position. Each update takes the jump input, decides game over, detects ground through a foot
 * sensor touching fixtures tagged "ground", then applies jumps and velocity, moves the model and
 * effects, and advances the revive or super speed sequence. Revive and super speed both make the
 * main fixture a sensor, steer the body toward a world part's save entry point, and end by
 * starting a SlowMotionEffect. The particle effects are static, so the first Player loads them and
 * later players reuse them; render relies on flags set by update.
 */
package com.qualera.cubicrun.world;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.batches.PointSpriteParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsModifier;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.qualera.cubicrun.CubicRun;
import com.qualera.cubicrun.shop.Statistics;
import com.qualera.cubicrun.utils.AnimationHelper;
import com.qualera.cubicrun.world.effects.SlowMotionEffect;
import com.qualera.cubicrun.world.worldparts.Item;
import com.qualera.cubicrun.world.worldparts.WorldPart;

public class Player {

	/**
	 * Indices into animationName: DIE is chosen on game over, LAND on jump input changes and on
	 * jumps, and RUN loops the rest of the time.
	 */
	private static final int RUN = 0;
	private static final int JUMP = 1;
	private static final int LAND = 2;
	private static final int DIE = 3;
	
	/**
	 * Animation ids in the player model; the order must match the index constants above.
	 */
	private static final String[] animationName = {
		"Armature|Run",
		"Armature|Jump",
		"Armature|Land",
		"Armature|Die"
	};
	
	// Box2D
	private World world;
	/**
	 * Created by createBody and set to null by destroyBody; the other methods read it without a
	 * null check.
	 */
	private Body body;

	// 3D
	private ModelInstance model;
	private AnimationController animation;

	// State
	private boolean jumpRequest;
	/**
	 * Recomputed every update by isOnGround from the foot sensor contacts.
	 */
	private boolean onGround;
	/**
	 * Written only at the end of jump(), so checkForLanding compares against the ground state seen
	 * at the last jump attempt, not at the previous frame.
	 */
	private boolean prevOnGround;
	/**
	 * Seconds a jump press stays buffered: set to 0.25 on press, and jumpRequest is cleared once
	 * it reaches zero, so at 60 frames per second a press made about 15 frames before touching
	 * ground still jumps.
	 */
	private float requestTimer;
	private boolean gameOver;
	/**
	 * Set to 0.33 after a jump and counted down by delta, and cleared on landing; jump() needs it
	 * at zero or below, so the sensor, which may still touch ground just after takeoff, cannot
	 * allow a second jump.
	 */
	private float jumpCooldown;
	/**
	 * Last frame's input, used to react only when the input changes.
	 */
	private boolean prevJumpInput;
	/**
	 * X position at the end of the last update; getDX measures movement from it.
	 */
	private float prevX;
	
	private WorldManager worldManager;
	
	public Player(CubicRun cubicRun, World world, WorldManager worldManager) {
		this.world = world;
		this.worldManager = worldManager;
		model = new ModelInstance(cubicRun.getPlayerModel());
		animation = new AnimationController(model);
		animation.setAnimation(animationName[RUN], -1);
		
		// The effects are static, so only the first Player loads them; worldManager must already
		// be assigned because loading reads its camera.
		if(!particlesLoaded) {
			loadParticleEffects(cubicRun);
		}
		
		// Runs after loading because it uses the static effects; it clears them for this new run.
		resetParticles();
		
		jumpRequest = false;
		onGround = true;
		prevOnGround = true;
		requestTimer = 0;
		gameOver = false;
		
		createBody();
		
		// A world holds one contact listener, so this replaces any earlier one; item pickups
		// depend on it.
		world.setContactListener(new ContactListener());

		prevX = 0;
	}
	
	public void createBody() {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		// Starts 0.25 above the origin so the hull's bottom point at local y 0 sits just above
		// ground level.
		bodyDef.position.set(0f, 0.25f);
		body = world.createBody(bodyDef);
		body.setFixedRotation(true);
		PolygonShape shape = new PolygonShape();
		// Eight vertices, the Box2D default maximum for one polygon: a hull 1 unit wide and 1.5
		// tall whose lower half narrows from 1 wide at y 0.5 to 0.2 wide at y 0.
		shape.set(new float[] {0.1f, 0.0f, 0.4f, 0.1f, 0.5f, 0.5f, 0.5f, 1.5f, -0.5f, 1.5f, -0.5f, 0.5f, -0.4f, 0.1f, -0.1f, 0.0f});
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = 1.0f;
		// Zero friction keeps ground contact from slowing the body; update sets the horizontal
		// speed every frame anyway.
		fixtureDef.friction = 0f;
		Fixture fixture = body.createFixture(fixtureDef);
		// ContactListener recognises the player's main fixture by this reference.
		fixture.setUserData(this);

		PolygonShape shapeSensor = new PolygonShape();
		// Half sizes, so the box is 0.2 wide and 0.04 tall, centred on the body origin at the
		// hull's bottom point; isOnGround looks for the "foot_sensor" tag.
		shapeSensor.setAsBox(0.1f, 0.02f);
		FixtureDef fixtureDefSensor = new FixtureDef();
		fixtureDefSensor.shape = shapeSensor;
		fixtureDefSensor.isSensor = true;
		Fixture fixtureSensor = body.createFixture(fixtureDefSensor);
		fixtureSensor.setUserData("foot_sensor");
		
		// Fixture creation copies the shape, so both shapes can be released here.
		shape.dispose();
		shapeSensor.dispose();
	}
	
	public void update(float delta, boolean jump) {
		
		checkForInputChange(jump);
		
		// Clears a buffered press once its timer has run out, so a press too far ahead of landing
		// is dropped.
		if(requestTimer <= 0) {
			jumpRequest = false;
		}
		else {
			requestTimer -= delta;
		}
		
		if(!reviving && !gameOver && (body.getLinearVelocity().x < 1f || body.getPosition().y < -5f) && body.getPosition().x > 0) {
			gameOver = true;
			animation.setAnimation(animationName[DIE]);
			System.out.println("GameOver:"+(body.getLinearVelocity().x < 1f ? "body.getLinearVelocity().x < 1f" : " body.getPosition().y < -5f"));
			System.out.println("GameOver: Linear velocity: "+body.getLinearVelocity()+" position: "+body.getPosition());
		}
		
		// Must run before checkForLanding and jump, which read the new ground state.
		onGround = isOnGround();
		checkForLanding();
		
		if(jumpCooldown > 0f) {
			jumpCooldown -= delta;
		}
		
		// Super speed drives the velocity on its own, so jumps are ignored while it is active.
		if(jumpRequest && superSpeedState == 0 && !gameOver) {
			jump();
		}
		
		if(!gameOver && superSpeedState == 0) {
			// Move to the right
			body.setLinearVelocity(8f, body.getLinearVelocity().y);
		}
		
		// In the air the animation is not advanced, so the jump and land pose holds until ground
		// is touched again.
		if(onGround || gameOver || superSpeedState > 0) {
			animation.update(delta);
		}

		// The model and run effect sit at the body origin, the hull's bottom; the other three
		// effects sit 0.75 higher, at the middle of the 1.5-tall hull.
		Vector3 translation = new Vector3(body.getPosition().x, body.getPosition().y, 0f);
		model.transform.setToTranslation(translation);
		
		runEffect.getControllers().first().setTranslation(translation);
		translation.add(0f, 0.75f, 0f);
		magnetEffect.getControllers().first().setTranslation(translation);
		slowMotionEffect.getControllers().first().setTranslation(translation);
		superSpeedEffect.getControllers().first().setTranslation(translation);
		
		// render reads these flags, so it draws exactly the effects simulated here.
		inMagnet = !gameOver && worldManager.isMagnetEffectActive();
		inDoubleScore = !gameOver && worldManager.isDoubleScoreEffectActive();
		inSuperSpeed = !gameOver && superSpeedState > 0;
		applyVelocityToParticles();
		
		// Each effect gets the frame time set by hand before stepping, and only while it is shown.
		if(!gameOver && onGround) {
			runEffect.getControllers().first().deltaTime = delta;
			runEffect.update();
		}
		if(inMagnet) {
			magnetEffect.getControllers().first().deltaTime = delta;
			magnetEffect.update();
		}
		if(inDoubleScore) {
			slowMotionEffect.getControllers().first().deltaTime = delta;
			slowMotionEffect.update();
		}
		if(inSuperSpeed) {
			// Reached only while superSpeedState is above zero and the game is not over.
			superSpeed();
			superSpeedEffect.getControllers().first().deltaTime = delta;
			superSpeedEffect.update();
		}
		
		if(reviving) {
			revive(delta);
		}
		prevX = getX();
	}
	
	/**
	 * Cooldown is cleared as soon as the ground is touched, so a buffered jump can fire on the
	 * landing frame.
	 */
	public void checkForLanding() {
		if(onGround && onGround != prevOnGround) {
			jumpCooldown = 0;
		}
	}
	
	/**
	 * Any change of input, press or release, plays LAND once and then loops RUN again; only a
	 * press buffers a jump for 0.25 seconds.
	 */
	public void checkForInputChange(boolean jump) {
		if(jump != prevJumpInput) {
			if(jump) {
				jumpRequest = true;
				requestTimer = 0.25f;
			}
			
			animation.setAnimation(animationName[LAND], 1, new AnimationController.AnimationListener() {
				@Override
				public void onEnd(AnimationController.AnimationDesc animation) {
					// this method is called when the animation is finished running
					// if playing an animation in loop mode, you should never see this
					Player.this.animation.setAnimation(animationName[RUN], -1);
				}

				@Override
				public void onLoop(AnimationController.AnimationDesc animation) {
					// this method is called when the animation reach the end and loop
					// (only called if the animation is looping)
				}
			});
		}
		prevJumpInput = jump;
	}

	/**
	 * Needs ground, an active game in worldManager and an expired cooldown. jumpRequest is cleared
	 * only on success, so a buffered press keeps retrying on later frames until its timer runs
	 * out.
	 */
	private void jump() {
		if(onGround && worldManager.inGame && jumpCooldown <= 0f) {
			// Jump
			Statistics.jumpCount ++;
			body.setLinearVelocity(8f, 10f);
			jumpCooldown = 0.33f;
			animation.setAnimation(animationName[LAND], 1, new AnimationController.AnimationListener() {
				@Override
				public void onEnd(AnimationController.AnimationDesc animation) {
					// this method is called when the animation is finished running
					// if playing an animation in loop mode, you should never see this
					Player.this.animation.setAnimation(animationName[RUN], -1);
				}

				@Override
				public void onLoop(AnimationController.AnimationDesc animation) {
					// this method is called when the animation reach the end and loop
					// (only called if the animation is looping)
				}
			});
			jumpRequest = false;
		}
		prevOnGround = onGround;
	}
	
	private boolean reviving;
	private Vector2 reviveStart, reviveTarget;
	private float reviveTimer;
	/**
	 * Turns the main fixture into a sensor so the body passes through blocks while it moves to the
	 * save entry point of the last part in worldParts. Active effects are removed, and from the
	 * next update revive() moves the body for one second.
	 */
	public void startRevive() {
		gameOver = false;
		reviveTarget = null;
		reviving = true;
		reviveTimer = 0f;
		
		reviveStart = body.getPosition().cpy();
		reviveTarget = worldManager.worldGenerator.worldParts.get(worldManager.worldGenerator.worldParts.size - 1).getSaveEntryPoint();
		body.getFixtureList().first().setSensor(true);
		animation.setAnimation(animationName[RUN], -1);
		worldManager.removeAllEffects();
    }
	
	/**
	 * Revive player.
	 * 
	 * @param delta Frame time in seconds.
	 */
	private void revive(float delta) {
		// Position is start plus (target minus start) times the fade factor from AnimationHelper,
		// e.g. start (30, -6), target (50, 2) and fade 0.5 give (40, -2).
		reviveTimer += delta;
		float fade = AnimationHelper.applyFade(reviveTimer, 0f, 1f);
		body.setTransform((reviveStart.x + (reviveTarget.x - reviveStart.x) * fade),
						(reviveStart.y + (reviveTarget.y - reviveStart.y) * fade), 0);
		
		// At one second the body is placed exactly on the target, made solid again and given the
		// run speed, and a SlowMotionEffect is started with argument 0.5.
		if(reviveTimer >= 1f) {
			// Finished
			reviving = false;
			gameOver = false;
			body.getFixtureList().first().setSensor(false);
			body.setLinearVelocity(new Vector2(8f, 0f));
			body.setTransform(reviveTarget.x, reviveTarget.y, 0);
			SlowMotionEffect effect = new SlowMotionEffect(0.5f, worldManager);
			worldManager.activeEffects.add(effect);
			effect.start();
		}
	}
	
	/**
	 * superSpeedState is 0 when off, 2 while running with or without a target, and 1 after a stop
	 * was requested with no save entry point ahead yet. The target stays null until stopSuperSpeed
	 * or the state 1 search finds one.
	 */
	private float superSpeedVelocity;
	private Vector2 superSpeedTarget;
	private int superSpeedState;
	/**
	 * Gravity is off during super speed, so the vertical speed set here alone keeps the body near
	 * the ground one unit ahead: vy is ticks per second times the height gap over 2, e.g. 60 ticks
	 * and a gap of 0.4 give 12. With a target set, the body is steered to it and super speed ends
	 * once the target's x is reached.
	 */
	public void superSpeed() {
		if(superSpeedTarget != null) {
			// Fade out
			Vector2 vec = body.getPosition().sub(superSpeedTarget);
			if(vec.x >= 0f) {
				// Stop super speed
				superSpeedState = 0;
				System.out.println("SuperSpeed Stop");
				body.getFixtureList().first().setSensor(false);
				body.setGravityScale(1f);
				body.setTransform(superSpeedTarget, 0f);
				body.setLinearVelocity(new Vector2(8f, 0f));
				SlowMotionEffect effect = new SlowMotionEffect(0.5f, worldManager);
				worldManager.activeEffects.add(effect);
				effect.start();
			}
			else {
				// Move to target
				float speedFactor = 1f + vec.x / 5f;
				if(speedFactor <= 0f) {
					speedFactor = 0f;
				}
				Vector2 pos = getNearestBlock(new Vector2(getX() + 1f, getY()), 0f, 8f);
				if(pos != null) {
					float dy = pos.y - getY();
					body.setLinearVelocity((Interpolation.fade.apply(speedFactor) * 8f) + 8f, worldManager.getTicksPerSecond() * dy / 2f);
				}
			}
		}
		else {
			// Find block under player
			Vector2 pos = getNearestBlock(new Vector2(getX() + 1f, getY()), 0f, 8f);
			if(pos != null) {
				float dy = pos.y - getY();
				body.setLinearVelocity(superSpeedVelocity, worldManager.getTicksPerSecond() * dy / 2f);
			}
			
			if(superSpeedState == 1) {
				// Find target; keep searching next frame if none is ahead yet
				for(WorldPart worldPart : worldManager.worldGenerator.worldParts) {
					if(worldPart.getSaveEntryPoint().x > getX()) {
						superSpeedTarget = worldPart.getSaveEntryPoint();
						System.out.println("PlayerPos: "+body.getPosition());
						System.out.println("TargetPos: "+superSpeedTarget);
						superSpeedState = 2;
						break;
					}
				}
			}
		}
	}
	/**
	 * Makes the body a weightless sensor moving at the given speed; superSpeed keeps that speed
	 * until stopSuperSpeed sets a target.
	 */
	public void startSuperSpeed(float velocity) {
		body.getFixtureList().first().setSensor(true);
		body.setGravityScale(0f);
		superSpeedVelocity = velocity;
		body.setLinearVelocity(new Vector2(velocity, 0f));
		superSpeedState = 2;
		superSpeedTarget = null;
	}
	/**
	 * Sets the first save entry point ahead in list order as the target and leaves the state at 2.
	 * If none is ahead yet, the state becomes 1 so superSpeed keeps searching.
	 */
	public void stopSuperSpeed() {
		System.out.println("StopSuperSpeed");
		for(WorldPart worldPart : worldManager.worldGenerator.worldParts) {
			if(worldPart.getSaveEntryPoint().x > getX()) {
				superSpeedTarget = worldPart.getSaveEntryPoint();
				System.out.println("PlayerPos: "+body.getPosition());
				System.out.println("TargetPos: "+superSpeedTarget);
				return;
			}
		}
		superSpeedState = 1;
	}
	
	/**
	 * Scans every contact in the world, in either fixture order, for a touching pair of the foot
	 * sensor and a fixture tagged "ground".
	 */
	public boolean isOnGround() {
		for(Contact contact : world.getContactList()) {
			if(contact.isTouching() && ((contact.getFixtureA().getUserData() != null && contact.getFixtureA().getUserData().equals("foot_sensor") && 
										isFixtureGround(contact.getFixtureB())) || 
										(contact.getFixtureB().getUserData() != null && contact.getFixtureB().getUserData().equals("foot_sensor") &&
										isFixtureGround(contact.getFixtureA())))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the ground hit under startPoint's x, or null. The first ray runs down from 1.5 above
	 * the point, the hull's height, to minY. If it finds nothing, a second ray covers maxY down to
	 * that same start height. The hit is written into vector, which starts at x -1 to mean no hit.
	 */
	public Vector2 getNearestBlock(Vector2 startPoint, final float minY, final float maxY) {
		final Vector2 vector = new Vector2(-1f, 0f);
		
		// Ray nach unten casten
		world.rayCast(new RayCastCallback() {
			@Override
			public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
				if(!isFixtureGround(fixture)) {
					// Returning -1 ignores a non-ground fixture; returning the fraction clips the
					// ray at this hit, so only nearer fixtures are reported after it.
					return -1f;
				}
				vector.set(point);
				return fraction;
			}
		}, startPoint.x, startPoint.y+1.5f, startPoint.x, minY);
		
		// Only run when the first ray found no ground; of the hits in this upper band it keeps the
		// highest, the one nearest the ray start.
		if(vector.x == -1f) {
			world.rayCast(new RayCastCallback() {
				@Override
				public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
					if(!isFixtureGround(fixture)) {
						return -1f;
					}
					vector.set(point);
					return fraction;
				}
			}, startPoint.x, maxY, startPoint.x, startPoint.y+1.5f);
		}
		if(vector.x == -1f) {
			return null;
		}
		return vector;
	}
	
	/**
	 * Shared by every Player and loaded once by loadParticleEffects.
	 */
	private static ParticleEffect runEffect;
	private static ParticleEffect magnetEffect;
	private static ParticleEffect slowMotionEffect;
	private static ParticleEffect superSpeedEffect;
	/**
	 * Set by update and read by render.
	 */
	private boolean inMagnet;
	private boolean inDoubleScore;
	private boolean inSuperSpeed;
	/**
	 * Draws the model and then only the effects update stepped, using the same conditions, so a
	 * hidden effect is neither drawn nor advanced. The collected particles are handed to
	 * modelBatch at the end.
	 */
	public void render(ModelBatch modelBatch, Environment environment) {
		modelBatch.render(model, environment);
		particleSystem.begin();
		if(!gameOver && onGround) {
			runEffect.draw();
		}
		if(inMagnet) {
			magnetEffect.draw();
		}
		if(inDoubleScore) {
			slowMotionEffect.draw();
		}
		if(inSuperSpeed) {
			superSpeedEffect.draw();
		}
		particleSystem.end();
		modelBatch.render(particleSystem);
	}
	
	/**
	 * Used for the shadow pass: the model only, with no environment and no particles.
	 */
	public void render(ModelBatch shadowBatch) {
		shadowBatch.render(model);
	}

	public float getX() {
		return body.getPosition().x;
	}
	
	/**
	 * Ground is any fixture whose user data equals the string "ground"; fixtures with no user data
	 * are never ground.
	 */
	public boolean isFixtureGround(Fixture fixture) {
		return fixture.getUserData() != null ? fixture.getUserData().equals("ground") : false;
	}

	public float getY() {
		return body.getPosition().y;
	}

	/**
	 * Movement since the end of the last update, e.g. what a physics step made after it.
	 */
	public float getDX() {
		return getX() - prevX;
	}

	public float getPrevX() {
		return prevX;
	}
	
	public Body getBody() {
		return body;
	}

	/**
	 * Wakes the body before destroying it. Afterwards every method that reads body fails until
	 * createBody runs again.
	 */
	public void destroyBody() {
		body.setAwake(true);
		world.destroyBody(body);
		body = null;
	}
	
	public boolean isGameOver() {
		return gameOver;
	}
	
	public void setGameOver(boolean gameOver) {
		this.gameOver = gameOver;
	}
	
	private static boolean particlesLoaded;
	private static ParticleSystem particleSystem;
	private static DynamicsModifier.PolarAcceleration runModifierZ;
	private static DynamicsModifier.PolarAcceleration runModifierX;
	private static DynamicsModifier.PolarAcceleration magnetModifierZ;
	private static DynamicsModifier.PolarAcceleration magnetModifierX;
	private static DynamicsModifier.PolarAcceleration slowMotionModifierZ;
	private static DynamicsModifier.PolarAcceleration slowMotionModifierX;
	private static DynamicsModifier.PolarAcceleration superSpeedModifierZ;
	private static DynamicsModifier.PolarAcceleration superSpeedModifierX;
	/**
	 * Gets the shared ParticleSystem and clears its batches and effects, then adds point sprite
	 * and billboard batches on worldManager's camera. The four effects load synchronously through
	 * finishLoading and are copied, initialised and added to the system. The effect files must
	 * list two PolarAcceleration velocities last, Z then X, or the casts below fail.
	 */
	private void loadParticleEffects(CubicRun cubicRun) {
		particleSystem = ParticleSystem.get();
		particleSystem.getBatches().clear();
		particleSystem.removeAll();
		PointSpriteParticleBatch pointSpriteParticleBatch = new PointSpriteParticleBatch();
		pointSpriteParticleBatch.setCamera(worldManager.cam);
		particleSystem.add(pointSpriteParticleBatch);
		BillboardParticleBatch billboardParticleBatch = new BillboardParticleBatch();
		billboardParticleBatch.setCamera(worldManager.cam);
		particleSystem.add(billboardParticleBatch);
		 
		ParticleEffectLoader.ParticleEffectLoadParameter loadParam = new ParticleEffectLoader.ParticleEffectLoadParameter(particleSystem.getBatches());
		
		cubicRun.assetManager.load("particles/Run.pt3", ParticleEffect.class, loadParam);
		cubicRun.assetManager.load("particles/Magnet.pt3", ParticleEffect.class, loadParam);
		cubicRun.assetManager.load("particles/SlowMotion.pt3", ParticleEffect.class, loadParam);
		cubicRun.assetManager.load("particles/SuperSpeed.pt3", ParticleEffect.class, loadParam);
		cubicRun.assetManager.finishLoading();
		
		runEffect = cubicRun.assetManager.get("particles/Run.pt3", ParticleEffect.class).copy();
		magnetEffect = cubicRun.assetManager.get("particles/Magnet.pt3", ParticleEffect.class).copy();
		slowMotionEffect = cubicRun.assetManager.get("particles/SlowMotion.pt3", ParticleEffect.class).copy();
		superSpeedEffect = cubicRun.assetManager.get("particles/SuperSpeed.pt3", ParticleEffect.class).copy();
		runEffect.setBatch(particleSystem.getBatches());
		magnetEffect.setBatch(particleSystem.getBatches());
		slowMotionEffect.setBatch(particleSystem.getBatches());
		superSpeedEffect.setBatch(particleSystem.getBatches());
		runEffect.init();
		magnetEffect.init();
		slowMotionEffect.init();
		superSpeedEffect.init();
		particleSystem.add(runEffect);
		particleSystem.add(magnetEffect);
		particleSystem.add(slowMotionEffect);
		particleSystem.add(superSpeedEffect);
		
		DynamicsInfluencer rdi = runEffect.getControllers().first().findInfluencer(DynamicsInfluencer.class);
		runModifierZ = (DynamicsModifier.PolarAcceleration) rdi.velocities.get(rdi.velocities.size - 2);
		runModifierX = (DynamicsModifier.PolarAcceleration) rdi.velocities.get(rdi.velocities.size - 1);
		DynamicsInfluencer mdi = magnetEffect.getControllers().first().findInfluencer(DynamicsInfluencer.class);
		magnetModifierZ = (DynamicsModifier.PolarAcceleration) mdi.velocities.get(mdi.velocities.size - 2);
		magnetModifierX = (DynamicsModifier.PolarAcceleration) mdi.velocities.get(mdi.velocities.size - 1);
		DynamicsInfluencer sldi = slowMotionEffect.getControllers().first().findInfluencer(DynamicsInfluencer.class);
		slowMotionModifierZ = (DynamicsModifier.PolarAcceleration) sldi.velocities.get(sldi.velocities.size - 2);
		slowMotionModifierX = (DynamicsModifier.PolarAcceleration) sldi.velocities.get(sldi.velocities.size - 1);
		DynamicsInfluencer ssdi = superSpeedEffect.getControllers().first().findInfluencer(DynamicsInfluencer.class);
		superSpeedModifierZ = (DynamicsModifier.PolarAcceleration) ssdi.velocities.get(ssdi.velocities.size - 2);
		superSpeedModifierX = (DynamicsModifier.PolarAcceleration) ssdi.velocities.get(ssdi.velocities.size - 1);
		
		particlesLoaded = true;
	}

	/**
	 * Moves every effect to x -100 and steps it once with a 2000-second frame, advancing any
	 * particles left alive by that much time.
	 */
	public void resetParticles() {
		Vector3 pos = new Vector3(-100, 0, 0);
		runEffect.getControllers().first().setTranslation(pos);
		magnetEffect.getControllers().first().setTranslation(pos);
		slowMotionEffect.getControllers().first().setTranslation(pos);
		superSpeedEffect.getControllers().first().setTranslation(pos);
		
		runEffect.getControllers().first().deltaTime = 2000f;
		magnetEffect.getControllers().first().deltaTime = 2000f;
		slowMotionEffect.getControllers().first().deltaTime = 2000f;
		superSpeedEffect.getControllers().first().deltaTime = 2000f;
		
		runEffect.getControllers().first().update();
		magnetEffect.getControllers().first().update();
		slowMotionEffect.getControllers().first().update();
		superSpeedEffect.getControllers().first().update();
	}
	
	/**
	 * Feeds the body's velocity into the effects: X modifiers get vx, Z modifiers get vy, doubled
	 * for magnet and super speed. A jump at (8, 10) sets magnet X to 8 and Z to 20, and slow
	 * motion Z to 10.
	 */
	public void applyVelocityToParticles() {
		magnetModifierX.strengthValue.setHigh(body.getLinearVelocity().x);
		magnetModifierZ.strengthValue.setHigh(body.getLinearVelocity().y * 2f);
		
		slowMotionModifierX.strengthValue.setHigh(body.getLinearVelocity().x);
		slowMotionModifierZ.strengthValue.setHigh(body.getLinearVelocity().y);
		
		superSpeedModifierX.strengthValue.setHigh(body.getLinearVelocity().x);
		superSpeedModifierZ.strengthValue.setHigh(body.getLinearVelocity().y * 2f);
	}
	
	/**
	 * Calls pickUp on an Item whose fixture touches the player's main fixture, in either fixture
	 * order; the foot sensor holds a String, so it never picks anything up.
	 */
	public class ContactListener implements com.badlogic.gdx.physics.box2d.ContactListener {

		@Override
		public void beginContact(Contact contact) {
			// Picking up item
			if(contact.getFixtureA().getUserData() instanceof Item && contact.getFixtureB().getUserData() instanceof Player) {
				((Item) contact.getFixtureA().getUserData()).pickUp();
			}
			else if(contact.getFixtureB().getUserData() instanceof Item && contact.getFixtureA().getUserData() instanceof Player) {
				((Item) contact.getFixtureB().getUserData()).pickUp();
			}
		}

		/**
		 * Only beginContact does any work; the other callbacks are left empty.
		 */
		@Override
		public void endContact(Contact contact) {
		}

		@Override
		public void preSolve(Contact contact, Manifold oldManifold) {
		}

		@Override
		public void postSolve(Contact contact, ContactImpulse impulse) {
		}
		
	}
}
