// Stand-in for the 3D engine: marker of the object that routes mouse input (the interaction manager).
package org.ralvovik.visualisation3d;

public interface IMouseProcessor {
}
