/*
 * Runs a Processing game in which a swarm of coloured squares steers toward the mouse pointer, and
 * holding the mouse button fires bullets upward from the bottom edge at the pointer's x. Each
 * frame, draw moves and paints the live invaders, then advances each bullet and tests it against
 * every live invader. Each invader that is hit moves from the invaders set to the deadvaders set.
 * Dead invaders get a velocity from their heading at the moment of the hit, then fall under
 * gravity until they pass the bottom edge and are dropped. mouseMoved retargets only the invaders
 * still in the live set.
 */
import java.util.HashSet;
import java.util.Iterator;

import processing.core.PApplet;

public class rilg extends PApplet {

  HashSet invaders = new HashSet();
  HashSet deadvaders = new HashSet();
  HashSet bullets = new HashSet();

  
  public void setup() {
    size(500,500);
    frameRate(30);
    resetgame();
  }
  

  /**
   * Adds to the existing sets without clearing them, so each call grows the swarm by 500.
   */
  public void resetgame(){
    for(int i=0;i<500;i++){
      // With width 500, integer division gives a size of 5 to 15 and a speed of 1 to 4 pixels per
      // frame.
      invaders.add(new Invader(random(width),random(height),color(random(255),random(255),random(255)),random(width/100,width/33),random(width/500,width/125),random(0.05f,0.1f)));
    }
  }
  
  public void keyPressed(){
    if (key == ' '){
      for(int i=0;i<100;i++){
        invaders.add(new Invader(random(width),random(height),color(random(255),random(255),random(255)),random(width/100,width/33),random(width/500,width/125),random(0.05f,0.1f)));
      }
      
    }
  }
  
  public void draw() {
    background(50);
    // At 30 frames per second this fires 10 bullets a second while the button is held.
    if (frameCount%3 == 0 && mousePressed){
      bullets.add(new Bullet());
    }
    
    Invader invader;
    for(Iterator i = invaders.iterator(); i.hasNext();){
      invader = (Invader) i.next();
      invader.move();
      invader.draw();
    }
    
    Bullet bullet;
    for(Iterator i = bullets.iterator(); i.hasNext();){
      bullet = (Bullet) i.next();
      boolean remove = false;
      // One bullet can remove several invaders in the same frame; j.remove keeps the iteration
      // valid.
      for(Iterator j = invaders.iterator(); j.hasNext();){
        invader = (Invader) j.next();
        // A hit needs the centre distance to be under the mean of the two sizes, e.g. a 20 bullet
        // and a 10 invader hit under 15.
        if (sqrt(pow(invader.x-bullet.x,2) + pow(invader.y-bullet.y,2)) < (bullet.SIZE + invader.SIZE)/2){
          j.remove();
          // hit must run here because it sets the xs/ys velocity that fall uses.
          invader.hit(bullet);
          deadvaders.add(invader);
          remove = true;
        }
      }
      if (bullet.move()){
        remove = true;
      }
      // A bullet is still drawn on the frame it is removed.
      bullet.draw();
      
      if (remove==true){
        i.remove();
      }
    }
    
    for(Iterator i = deadvaders.iterator(); i.hasNext();){
      invader = (Invader) i.next();
      if (invader.fall()){
        i.remove();
      }
      // A dead invader is drawn once more on the frame it falls off.
      invader.draw();
    } 
  }

  class Invader{
    
    /**
     * tx/ty is the steering target; xs/ys is used only after a hit.
     */
    float x,y,angle,SIZE=20,tx,ty,SPEED=2,TURNSPEED = 0.1f,xs,ys;
    int c = color(0,250,0);
    boolean dead = false;
    Invader(float x,float y,int c,float size,float speed,float turnSpeed){
      this.x = x;
      this.y = y;
      tx = x;
      ty = y;
      this.c = c;
      SIZE = size;
      SPEED = speed;
      TURNSPEED = turnSpeed;
    }
    
    public boolean fall(){
      ys +=0.1f;
      y += ys;
      x += xs;
      if (y > height + SIZE){
        return true;
      }
      return false;
    }
    
    public void hit(Bullet bullet){
      xs = SPEED * cos(angle);
      // Since y grows downward, sin minus 1 gives an upward kick between -2 and 0, which the 0.1
      // gravity in fall then overcomes.
      ys = sin(angle) - 1.0f;
      dead=true;
    }
    
    public void draw(){
      noStroke();
      if (dead){
        fill(100);
      }else{
        fill(c);
      }
      pushMatrix();
        translate(x,y);
        rotate(angle);
        rect(-SIZE/2,-SIZE/2,SIZE,SIZE);
        pushMatrix();
          rotate(-0.25f*PI);
          translate(0,SIZE/4);
          rect(-SIZE/8,-SIZE/4,SIZE/4,SIZE);
        popMatrix();
        pushMatrix();
          rotate(-0.75f*PI);
          translate(0,SIZE/4);
          rect(-SIZE/8,-SIZE/4,SIZE/4,SIZE);
        popMatrix();
        
        if (!dead){
          fill(0);
        
          pushMatrix();
            translate(-SIZE/8,-SIZE/4);
            rect(-SIZE/8,-SIZE/8,SIZE/4,SIZE/4);
          popMatrix();
          pushMatrix();
            translate(-SIZE/8,SIZE/4);
            rect(-SIZE/8,-SIZE/8,SIZE/4,SIZE/4);
          popMatrix();
        }else{
          fill(0);
          stroke(0);
          strokeWeight(2);
          
          pushMatrix();
            translate(-SIZE/8,-SIZE/4);
            line(-SIZE/6,-SIZE/6,SIZE/6,SIZE/6);
            line(-SIZE/6,SIZE/6,SIZE/6,-SIZE/6);
          popMatrix();
          pushMatrix();
            translate(-SIZE/8,SIZE/4);
            line(-SIZE/6,-SIZE/6,SIZE/6,SIZE/6);
            line(-SIZE/6,SIZE/6,SIZE/6,-SIZE/6);
          popMatrix();
        }
        
      popMatrix();
    }
    
    /**
     * Converts the heading error to half-turns and wraps it into -1..1, since Java's % keeps the
     * sign. It turns by TURNSPEED toward the target and then steps SPEED along the heading. For
     * example, heading 0 with the target straight below gives diff -0.5, so the angle increases.
     */
    public void move(){
      float dx = tx - x;
      float dy = ty - y;
      float targetAngle = atan2(dy,dx);
      float diff = ((angle - targetAngle)/PI) % 2;
      if (diff >1){
        diff -= 2;
      }
      if (diff < -1){
        diff +=2;
      }
      if (diff > 0){
        angle -= TURNSPEED;
      }else{
        angle += TURNSPEED;
      }
      
      float nx = cos(angle);
      float ny = sin(angle);
      x += nx * SPEED;
      y += ny * SPEED;
    }
  }
  
  class Bullet{
    float x, y, SIZE, SPEED;
    
    Bullet(){
      // With width 500 this gives size 20 and 10 pixels per frame, starting just below the bottom
      // edge.
      SIZE = width/25;
      SPEED = width/50;
      x = mouseX;
      y = height + SIZE;
    }
    
    public boolean move(){
      y -= SPEED;
      if (y < -SIZE *2){
        return true;
      }
      return false;
    }
    
    public void draw(){
      fill(random(255),random(255),random(255));
      pushMatrix();
                translate(x, y);
                rect(-SIZE/4, -SIZE/4, SIZE/2, SIZE/2);
          popMatrix();
    }
  }
  
  public void mouseMoved() {  
          // Until the mouse first moves, each invader's target stays at its own spawn point.
          for(Iterator i = invaders.iterator(); i.hasNext();){
             Invader invader = (Invader) i.next();
            invader.tx = mouseX;
            invader.ty = mouseY;
          }
        }

  public static void main(String[] args) {
    PApplet.main(new String[]{"--bgcolor=#D4D0C8", "rilg"});
  }
      
}
