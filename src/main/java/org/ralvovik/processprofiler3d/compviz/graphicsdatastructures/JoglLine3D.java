package org.ralvovik.processprofiler3d.compviz.graphicsdatastructures;

import java.util.Vector;

import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class JoglLine3D
{


    /**
     * the position of the start-point of this line
     */
    private JoglVectord3 startPos;
    public JoglVectord3 getStartPos(){return startPos;}

    /**
     * the position of the end-point of this line
     */
    private JoglVectord3 endPos;
    public JoglVectord3 getEndPos(){return endPos;}

    /**
     * the direction from start- to end-position 
     */
    private JoglVectord3 dir;
    public JoglVectord3 getLineDir(){return dir;}

    /**
     * the normalized direction leading to the right side of the line
     */
    private JoglVectord3 sideDir;
    public JoglVectord3 getSideDir(){return sideDir;}

    /**
     * the normalized direction pointing up
     */
    private JoglVectord3 upDir;
    public JoglVectord3 getUpDir(){return upDir;}


    public Vector<JoglVectord3> vertLst;
    public Vector<JoglVectord2> texCoordLst;
    public Vector<Integer> triLst;


    /**
     * Constructor; construct physical line from start- to end-point
     * @param start Start-position of line
     * @param end End-position of line
     * @param lineWidth half line width
     * @param lineHeight half line height
     */
    public JoglLine3D(JoglVectord3 start, JoglVectord3 end, double lineWidth, double lineHeight)    
    {
        // save start and end point of line
        startPos = start;
        endPos = end;
        
        // get the line direction
	    dir = JoglVectord3.Subtract(endPos, startPos);

        // get orthonorma base of vectors
        sideDir = new JoglVectord3(dir.getValue(2),0,-dir.getValue(0)); // set sideDir orthogonal to line
        sideDir = JoglVectord3.Normal(sideDir);
        // The cross product is negated so upDir points up for the side chosen above. With side
        // (0,0,-1) and dir (1,0,0), the cross product is (0,-1,0), and negating it gives (0,1,0).
        upDir = JoglVectord3.Multiply(JoglVectord3.Cross( sideDir, dir ),-1.0);
        upDir = JoglVectord3.Normal(upDir);

        // create vertices
        JoglVectord3 v0 = JoglVectord3.Add(startPos,JoglVectord3.Multiply(sideDir, lineWidth));
        // v0 and v1 are offset sideways and v4 and v5 upward and downward, all around startPos.
        // v2, v3, v6 and v7 mirror them at endPos, so index n+2 is the end-side partner of index
        // n.
        JoglVectord3 v1 = JoglVectord3.Add(startPos,JoglVectord3.Multiply(sideDir, -lineWidth));
        JoglVectord3 v4 = JoglVectord3.Add(startPos,JoglVectord3.Multiply(upDir, lineHeight));
        JoglVectord3 v5 = JoglVectord3.Add(startPos,JoglVectord3.Multiply(upDir, -lineHeight));

        JoglVectord3 v2 = JoglVectord3.Add(endPos,JoglVectord3.Multiply(sideDir, lineWidth));
        JoglVectord3 v3 = JoglVectord3.Add(endPos,JoglVectord3.Multiply(sideDir, -lineWidth));
        JoglVectord3 v6 = JoglVectord3.Add(endPos,JoglVectord3.Multiply(upDir, lineHeight));
        JoglVectord3 v7 = JoglVectord3.Add(endPos,JoglVectord3.Multiply(upDir, -lineHeight));

        // save 8 points
        vertLst = new Vector<JoglVectord3>();
        vertLst.add(v0);
        vertLst.add(v1);
        vertLst.add(v2);
        vertLst.add(v3);
        vertLst.add(v4);
        vertLst.add(v5);
        vertLst.add(v6);
        vertLst.add(v7);


        // texCoords
        texCoordLst = new Vector<JoglVectord2>();
        // u is 0 at the start and 1 at the end, and v is always 0. These entries must stay
        // parallel to vertLst, one per vertex.
        texCoordLst.add(new JoglVectord2(0,0));
        texCoordLst.add(new JoglVectord2(0,0));
        texCoordLst.add(new JoglVectord2(1,0));
        texCoordLst.add(new JoglVectord2(1,0));

        texCoordLst.add(new JoglVectord2(0,0));
        texCoordLst.add(new JoglVectord2(0,0));
        texCoordLst.add(new JoglVectord2(1,0));
        texCoordLst.add(new JoglVectord2(1,0));

        // triangles
        triLst = new Vector<Integer>();
        // There are four side faces of two triangles each, 24 indices in total. The faces join the
        // side and up or down corners, forming a tube with open ends.
        triLst.add(0);    triLst.add(6);    triLst.add(2); // 1st face
        triLst.add(0);    triLst.add(4);    triLst.add(6);
        triLst.add(4);    triLst.add(3);    triLst.add(6); // 2nd face
        triLst.add(4);    triLst.add(1);    triLst.add(3);
        triLst.add(0);    triLst.add(2);    triLst.add(7); // 3rd face
        triLst.add(0);    triLst.add(7);    triLst.add(5);
        triLst.add(5);    triLst.add(7);    triLst.add(3); // 4th face
        triLst.add(5);    triLst.add(3);    triLst.add(1);
    }
    
}
