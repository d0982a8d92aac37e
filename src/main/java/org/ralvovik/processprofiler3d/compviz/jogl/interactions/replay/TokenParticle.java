/*
 * Carries one token's animation segment: start time, lifetime, position, direction, cohort and
 * trace, plus a progress factor that TraceReplay.Tick rewrites each frame.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class TokenParticle
{
  public double startTime;
  private double lifeTime;
  private double invLifeTime;

  public JSOSubNet subnet;

  public JoglVectord3 startPos;
  public JoglVectord3 dir;
  public int cohort = 0;

  public XTrace trace = null;
  
  public JoglVectord3 tmpPos;
  public double tmpDist;
  
  public double factor = -1.0;

  public double getLifetime() { return lifeTime; }
  public double getInvLifetime() { return invLifeTime; }
  
  public void setLifetime(double lt)
  {
    lifeTime = lt;
    // An infinite lifetime yields 0 here, which Tick reads as a token that never ends.
    invLifeTime = 1 / lifeTime;
  }

};
