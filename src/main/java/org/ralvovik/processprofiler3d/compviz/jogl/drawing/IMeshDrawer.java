/*
 * Contract for a mesh drawer. LoadMesh takes a JoglMesh, the UpdateDataBuffer methods replace one
 * indexed data buffer, and Bind, Unbind and Dispose complete the lifecycle calls. Drawing comes in
 * four styles: Draw, DrawSlim, DrawLines and DrawLinesSlim.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.drawing;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglMesh;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshDataBufferVectord2;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshDataBufferVectord3;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshDataBufferVectord4;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

public interface IMeshDrawer {
	void LoadMesh(GraphicsPipeline pipe, JoglMesh mesh);
	
	/**
	 * The JV2, JV3 and JV4 suffixes match 2-, 3- and 4-component vectors for the buffer at
	 * bufferIndex.
	 */
	void UpdateDataBufferJV2(GraphicsPipeline pipe, int bufferIndex, Vector<JoglVectord2> data);
	void UpdateDataBufferJV3(GraphicsPipeline pipe, int bufferIndex, Vector<JoglVectord3> data);
	void UpdateDataBufferJV4(GraphicsPipeline pipe, int bufferIndex, Vector<JoglVectord4> data);
	
	/**
	 * The same updates, taken from typed mesh data buffers instead of plain Vectors.
	 */
	void UpdateDataBufferJV2(GraphicsPipeline pipe, int bufferIndex, JoglMeshDataBufferVectord2 data);
	void UpdateDataBufferJV3(GraphicsPipeline pipe, int bufferIndex, JoglMeshDataBufferVectord3 data);
	void UpdateDataBufferJV4(GraphicsPipeline pipe, int bufferIndex, JoglMeshDataBufferVectord4 data);
	
	void Dispose();
	
	void Bind(GraphicsPipeline pipe);
	void Unbind(GraphicsPipeline pipe);
	
	void DrawSlim(GraphicsPipeline pipe);
	/**
	 * Each draw style has a whole-mesh overload and a start/end ranged overload.
	 */
	void DrawSlim(GraphicsPipeline pipe, int start, int end);
	
	void Draw(GraphicsPipeline pipe);
	void Draw(GraphicsPipeline pipe, int start, int end);

	void DrawLines(GraphicsPipeline pipe);
	void DrawLines(GraphicsPipeline pipe, int start, int end);
	
	void DrawLinesSlim(GraphicsPipeline pipe);
	void DrawLinesSlim(GraphicsPipeline pipe, int start, int end);
}
