/*
 * Unit tests that give a rilg sketch a 500 by 500 off-screen Java2D renderer before each test,
 * then call its draw, mouse and key handlers directly and check its invader, bullet and deadvader
 * lists. The invader and bullet helpers build inner-class objects and add them to those lists so
 * that draw processes them. No animation thread runs, so each test sets frameCount, mouseX,
 * mousePressed and key itself.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;

// Drives the sketch's own methods on an off-screen renderer; needs a display (xvfb-run).
public class rilgTest {

  rilg sketch;

  @Before
  public void sketch() {
    sketch = new rilg();
    PGraphicsJava2D g = new PGraphicsJava2D();
    g.setParent(sketch);
    g.setPrimary(false);
    g.setSize(500, 500);
    // Opens a frame so the sketch's drawing calls have a started renderer to draw into.
    g.beginDraw();
    sketch.g = g;
    sketch.width = 500;
    sketch.height = 500;
  }

  rilg.Invader invader(float x, float y, float speed) {
    // The size of 10 and turn step of 0.1 here are what the overlap and turning tests depend on.
    rilg.Invader invader = sketch.new Invader(x, y, 0, 10, speed, 0.1f);
    sketch.invaders.add(invader);
    return invader;
  }

  rilg.Bullet bullet(float x, float y) {
    rilg.Bullet bullet = sketch.new Bullet();
    bullet.x = x;
    bullet.y = y;
    sketch.bullets.add(bullet);
    return bullet;
  }

  @Test
  public void startFillsTheWindowWithRandomInvaders() {
    sketch.setup();
    assertEquals(500, sketch.invaders.size());
    for (Object o : sketch.invaders) {
      rilg.Invader invader = (rilg.Invader) o;
      assertTrue(invader.x >= 0 && invader.x < 500 && invader.y >= 0 && invader.y < 500);
      assertTrue(invader.SIZE >= 5 && invader.SIZE <= 15);
      assertTrue(invader.SPEED >= 1 && invader.SPEED <= 4);
      assertTrue(invader.TURNSPEED >= 0.05f && invader.TURNSPEED <= 0.1f);
    }
  }

  @Test
  public void invadersCircleTheirSpawnThenChaseThePointer() {
    rilg.Invader invader = invader(100, 100, 2);
    for (int i = 0; i < 200; i++) {
      sketch.draw();
      // With no pointer event yet, the invader stays within 50 of its spawn point.
      assertTrue(PApplet.dist(invader.x, invader.y, 100, 100) < 50);
    }
    sketch.mouseX = 400;
    sketch.mouseY = 450;
    sketch.mouseMoved();
    for (int i = 0; i < 300; i++) {
      sketch.draw();
    }
    assertTrue(PApplet.dist(invader.x, invader.y, 400, 450) < 50);
  }

  @Test
  public void holdingAButtonFiresEveryThirdFrame() {
    sketch.mouseX = 123;
    sketch.mousePressed = true;
    // frameCount is stepped by hand, so firing happens only on frames 3, 6 and 9.
    for (sketch.frameCount = 1; sketch.frameCount <= 9; sketch.frameCount++) {
      sketch.draw();
    }
    assertEquals(3, sketch.bullets.size());
    // Fired at frames 3, 6 and 9 from 520, each rising 10 a frame since.
    for (Object o : sketch.bullets) {
      rilg.Bullet bullet = (rilg.Bullet) o;
      assertEquals(123, bullet.x, 0);
      // The bullet fired on frame 3 also moves on that frame, so it makes 7 steps: 520 - 70 = 450.
      assertTrue(bullet.y == 450 || bullet.y == 480 || bullet.y == 510);
    }
    sketch.mousePressed = false;
    // Frame 12 is a multiple of 3, but the button is released, so no bullet is added.
    sketch.frameCount = 12;
    sketch.draw();
    assertEquals(3, sketch.bullets.size());
  }

  @Test
  public void aBulletKillsWhatItOverlapsAndTheDeadFallOffTheScreen() {
    // Bullet size 20, invader size 10: a hit needs a centre distance below 15.
    rilg.Invader hit = invader(250, 250, 0);
    // This one is 14.9 from the bullet, so it is hit; the next is 15.1 away, so it is missed.
    rilg.Invader alsoHit = invader(264.9f, 250, 0);
    rilg.Invader missed = invader(234.9f, 250, 0);
    bullet(250, 250);
    sketch.mouseX = 0;
    sketch.mouseY = 0;
    sketch.draw();
    assertTrue(hit.dead && alsoHit.dead && !missed.dead);
    assertTrue(sketch.bullets.isEmpty());
    assertEquals(1, sketch.invaders.size());
    assertEquals(2, sketch.deadvaders.size());
    sketch.mouseMoved();
    // The dead invader's target x stays at its own x of 250, not mouseX 0, so it falls straight
    // down.
    assertEquals(250, hit.tx, 0);
    float ys = hit.ys;
    sketch.draw();
    // ys grows by 0.1 each frame, so the fall speeds up.
    assertEquals(ys + 0.1f, hit.ys, 0.0001f);
    for (int i = 0; i < 200 && !sketch.deadvaders.isEmpty(); i++) {
      sketch.draw();
    }
    assertTrue(sketch.deadvaders.isEmpty());
    assertTrue(hit.y > 500 + hit.SIZE);
  }

  @Test
  public void spaceAddsAHundredInvadersAndOtherKeysNone() {
    sketch.key = 'a';
    sketch.keyPressed();
    assertEquals(0, sketch.invaders.size());
    sketch.key = ' ';
    sketch.keyPressed();
    assertEquals(100, sketch.invaders.size());
  }

  @Test
  public void invadersTurnTheShorterWayAcrossTheWrap() {
    rilg.Invader invader = invader(0, 0, 0);
    invader.tx = -100;
    invader.ty = -1;
    invader.angle = 0.9f * PApplet.PI;
    // The target lies just below -PI from the origin, so turning up through PI is the shorter way
    // and the angle rises by 0.1.
    invader.move();
    assertEquals(0.9f * PApplet.PI + 0.1f, invader.angle, 0.0001f);
    invader.ty = 1;
    invader.angle = -0.9f * PApplet.PI;
    invader.move();
    assertEquals(-0.9f * PApplet.PI - 0.1f, invader.angle, 0.0001f);
    // The same heading one full turn on, as after circling one way for a while.
    invader.ty = -1;
    // 2.9 PI points the same way as 0.9 PI, so it gets the same +0.1 turn.
    invader.angle = 2.9f * PApplet.PI;
    invader.move();
    assertEquals(2.9f * PApplet.PI + 0.1f, invader.angle, 0.0001f);
  }

  @Test
  public void bulletsAreRemovedOnlyAboveTwoSizes() {
    rilg.Bullet bullet = bullet(0, -29);
    // With 10 per move, y goes from -29 to -39 and the bullet is kept, then to -49 and it is
    // removed.
    assertFalse(bullet.move());
    assertTrue(bullet.move());
  }
}
