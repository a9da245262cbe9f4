/*
 * Loads a keyframed skeleton animation from a raw resource and samples poses from it. The
 * constructor calls loadAnimation, which reads a frame count, then each frame's root position and
 * 20 bones through readBone, into the frames array. sample later picks the two frames around a
 * fractional time and fills a caller-owned Skeleton, using blendBone for each bone. Nothing
 * changes frames after loading, so one instance can be sampled any number of times. The bone order
 * in loadAnimation, the field order in readBone and the resource layout must agree, since the
 * stream is read as bare short values with no names or markers.
 */
package com.a.a.ah;

import com.game.engine.mesh.Mesh;
import com.game.engine.common.Geometry.Quad;
import com.game.engine.common.Geometry.Skeleton;
import com.aldemex.velraro.MainActivity;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Keyframed skeleton animation loaded from a raw resource; sample() blends the two frames around a
 * fractional time.
 */
public class SkeletalAnimation {
	/**
	 * Taken from the resource's first value. It bounds the valid range of t in sample and decides
	 * when the next-frame index is clamped. A count of 0 leaves frames empty, and any sample call
	 * then fails on the index.
	 */
	public int frameCount;
	/**
	 * One complete pose per frame, indexed by the whole-number part of the time passed to sample.
	 */
	private Skeleton frames[];
	
	public SkeletalAnimation(int resourceId) {
		// Loading happens here at once, so MainActivity.resources must already be set, which
		// MainActivity.onCreate does near its start.
		loadAnimation(resourceId);
	}
	
	/**
	 * The two axis vectors are interpolated and renormalised. The third axis is rebuilt as their
	 * cross product, as in readBone, rather than interpolated. The position in origin is
	 * interpolated without normalising.
	 */
	private void blendBone(Quad frame1, Quad frame2, float t, Quad rBone) {
		// Math.sqrt returns a double, and the compound divisions below convert each quotient back
		// to the float field. If an interpolated axis has zero length, as when the two frames hold
		// opposite axes and t is 0.5, the divisions give NaN components.
		double length;
		// Example: xAxis (1, 0, 0) in frame1 and (0, 1, 0) in frame2 at t = 0.5 give (0.5, 0.5,
		// 0), length about 0.707, which normalises to about (0.707, 0.707, 0).
		rBone.xAxis.x = frame1.xAxis.x + (frame2.xAxis.x-frame1.xAxis.x) * t;
		rBone.xAxis.y = frame1.xAxis.y + (frame2.xAxis.y-frame1.xAxis.y) * t;
		rBone.xAxis.z = frame1.xAxis.z + (frame2.xAxis.z-frame1.xAxis.z) * t;
		length = Math.sqrt((rBone.xAxis.x * rBone.xAxis.x) + (rBone.xAxis.y * rBone.xAxis.y) + (rBone.xAxis.z * rBone.xAxis.z));
		rBone.xAxis.x /= length;
		rBone.xAxis.y /= length;
		rBone.xAxis.z /= length;
 
		rBone.yAxis.x = frame1.yAxis.x + (frame2.yAxis.x-frame1.yAxis.x) * t;
		rBone.yAxis.y = frame1.yAxis.y + (frame2.yAxis.y-frame1.yAxis.y) * t;
		rBone.yAxis.z = frame1.yAxis.z + (frame2.yAxis.z-frame1.yAxis.z) * t;
		length = Math.sqrt((rBone.yAxis.x * rBone.yAxis.x) + (rBone.yAxis.y * rBone.yAxis.y) + (rBone.yAxis.z * rBone.yAxis.z));
		rBone.yAxis.x /= length;
		rBone.yAxis.y /= length;
		rBone.yAxis.z /= length;
	
		// Built from the already normalised x and y axes. The two are normalised separately and
		// not made perpendicular, so this axis has unit length only while the blended x and y stay
		// perpendicular.
		rBone.zAxis.x = rBone.xAxis.y * rBone.yAxis.z - rBone.xAxis.z * rBone.yAxis.y;
		rBone.zAxis.y = rBone.xAxis.z * rBone.yAxis.x - rBone.xAxis.x * rBone.yAxis.z;
		rBone.zAxis.z = rBone.xAxis.x * rBone.yAxis.y - rBone.xAxis.y * rBone.yAxis.x;
 
		// Positions are plain linear blends: origin (0, 10, 0) to (0, 20, 0) at t = 0.25 gives (0,
		// 12.5, 0).
		rBone.origin.x = frame1.origin.x + (frame2.origin.x-frame1.origin.x) * t;
		rBone.origin.y = frame1.origin.y + (frame2.origin.y-frame1.origin.y) * t;
		rBone.origin.z = frame1.origin.z + (frame2.origin.z-frame1.origin.z) * t;
	}
	
	/**
	 * t is a fractional frame index: t = 2.25 blends frame 2 into frame 3 with weight 0.25. It
	 * must lie in [0, frameCount) or the array index fails. On the last frame, frame2 is clamped
	 * to frame1, so that frame holds still.
	 */
	public void sample(float t, Skeleton rSample) {
		// The cast truncates, so t = 3.75 with 10 frames picks frames 3 and 4, and the weight t -
		// (int) t is 0.75.
		Skeleton frame1 = frames[(int) t];
		// With 10 frames and t = 9.5, (int) 10.5 is 10, which is not below frameCount. frame2 is
		// then frame 9 as well, and the 0.5 weight blends frame 9 with itself.
		Skeleton frame2 = frames[(int) (1f + t) >= frameCount ? (int) t : (int) (1f + t)];
		
		// Every field of rSample is overwritten, so the caller can keep one Skeleton and pass it
		// again on each call without clearing it.
		rSample.root.x = frame1.root.x + (frame2.root.x - frame1.root.x) * (t - (int) t);
		rSample.root.y = frame1.root.y + (frame2.root.y - frame1.root.y) * (t - (int) t);
		rSample.root.z = frame1.root.z + (frame2.root.z - frame1.root.z) * (t - (int) t);		
		
		// Each bone is blended on its own with the same weight and uses no other bone.
		blendBone(frame1.head, frame2.head, t - (int) t, rSample.head);
		blendBone(frame1.torso, frame2.torso, t - (int) t, rSample.torso);		
		blendBone(frame1.leftHand, frame2.leftHand, t - (int) t, rSample.leftHand);
		blendBone(frame1.leftArm, frame2.leftArm, t - (int) t, rSample.leftArm);
		blendBone(frame1.rightHand, frame2.rightHand, t - (int) t, rSample.rightHand);
		blendBone(frame1.rightArm, frame2.rightArm, t - (int) t, rSample.rightArm);
		blendBone(frame1.leftFoot, frame2.leftFoot, t - (int) t, rSample.leftFoot);
		blendBone(frame1.leftLeg, frame2.leftLeg, t - (int) t, rSample.leftLeg);
		blendBone(frame1.rightFoot, frame2.rightFoot, t - (int) t, rSample.rightFoot);
		blendBone(frame1.rightLeg, frame2.rightLeg, t - (int) t, rSample.rightLeg);
		blendBone(frame1.shoulderL, frame2.shoulderL, t - (int) t, rSample.shoulderL);
		blendBone(frame1.chest, frame2.chest, t - (int) t, rSample.chest);	
		blendBone(frame1.pelvis, frame2.pelvis, t - (int) t, rSample.pelvis);
		blendBone(frame1.neck, frame2.neck, t - (int) t, rSample.neck);
		blendBone(frame1.kneeL, frame2.kneeL, t - (int) t, rSample.kneeL);
		blendBone(frame1.shoulderR, frame2.shoulderR, t - (int) t, rSample.shoulderR);
		blendBone(frame1.kneeR, frame2.kneeR, t - (int) t, rSample.kneeR);	
		blendBone(frame1.hipL, frame2.hipL, t - (int) t, rSample.hipL);			
		blendBone(frame1.waist, frame2.waist, t - (int) t, rSample.waist);
		blendBone(frame1.hipR, frame2.hipR, t - (int) t, rSample.hipR);
	}
	
	/**
	 * Layout: a short frame count, then per frame the root x, y and z followed by 20 bones. The
	 * read order here must match the field order in sample(). Any failure to open the resource
	 * becomes a RuntimeException.
	 */
	public void loadAnimation(int resourceId) {
		DataInputStream file;
		try {
			// Goes through MainActivity.resources, so this works only after MainActivity.onCreate
			// has set it. A null resources object also lands in the catch below.
			file = new DataInputStream(MainActivity.resources.openRawResource(resourceId));
		} catch (Exception e) {
			throw new RuntimeException("opening the animation resource didn't work");
		}
		// The array is sized from this same value, so frames.length equals frameCount after
		// loading.
		frameCount = Mesh.readShort(file);
		frames = new Skeleton[frameCount];
		// Each frame takes 3 values for the root plus 9 for each of the 20 bones, 183 short values
		// in all, so 10 frames are 1830 values after the count.
		for(int i=0; i<frameCount; ++i) {
			frames[i] = new Skeleton();
			frames[i].root.x = Mesh.readShort(file);
			frames[i].root.y = Mesh.readShort(file);
			frames[i].root.z = Mesh.readShort(file);
			// This bone order is the file order. Inserting or moving a readBone call shifts every
			// later bone of every frame.
			readBone(frames[i].head, file);
			readBone(frames[i].torso, file);
			readBone(frames[i].leftHand, file);
			readBone(frames[i].leftArm, file);
			readBone(frames[i].rightHand, file);
			readBone(frames[i].rightArm, file);
			readBone(frames[i].leftFoot, file);
			readBone(frames[i].leftLeg, file);
			readBone(frames[i].rightFoot, file);
			readBone(frames[i].rightLeg, file);
			readBone(frames[i].shoulderL, file);
			readBone(frames[i].chest, file);
			readBone(frames[i].pelvis, file);
			readBone(frames[i].neck, file);
			readBone(frames[i].kneeL, file);
			readBone(frames[i].shoulderR, file);
			readBone(frames[i].kneeR, file);
			readBone(frames[i].hipL, file);
			readBone(frames[i].waist, file);
			readBone(frames[i].hipR, file);			
		}
		// Close errors are ignored since all data has already been read.
		try {
			file.close();
		} catch (IOException e) {}
	}
	
	/**
	 * Reads 9 values from the current stream position: 6 axis components, then 3 origin values. It
	 * is public, but a caller must have the stream positioned at the start of a bone.
	 */
	public void readBone(Quad bone, DataInputStream file) {
		// Axis components are fixed point with 16384 meaning 1.0, so 8192 reads as 0.5 and a short
		// covers about -2 to 2.
		bone.xAxis.x = (float) Mesh.readShort(file) / 16384;
		bone.xAxis.y = (float) Mesh.readShort(file) / 16384;
		bone.xAxis.z = (float) Mesh.readShort(file) / 16384;
		
		bone.yAxis.x = (float) Mesh.readShort(file) / 16384;		
		bone.yAxis.y = (float) Mesh.readShort(file) / 16384;		
		bone.yAxis.z = (float) Mesh.readShort(file) / 16384;
		
		// we'll only read the first two axes, and compute the third
		// since the z axis is a cross product of the first two
		bone.zAxis.x = bone.xAxis.y * bone.yAxis.z - bone.xAxis.z * bone.yAxis.y;
		bone.zAxis.y = bone.xAxis.z * bone.yAxis.x - bone.xAxis.x * bone.yAxis.z;
		bone.zAxis.z = bone.xAxis.x * bone.yAxis.y - bone.xAxis.y * bone.yAxis.x;
		
		// the bone position is read unscaled
		bone.origin.x = Mesh.readShort(file);
		bone.origin.y = Mesh.readShort(file);
		bone.origin.z = Mesh.readShort(file);
	}
}
