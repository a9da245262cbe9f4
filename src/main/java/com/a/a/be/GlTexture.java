/*
 * Creates one OpenGL ES 2D texture from an Android resource and keeps its GL name and pixel size.
 * Every load method follows the same order: fresh IntBuffer for the name, generate and bind, set
 * filters, then upload, so a GL context must be current on the calling thread, and the new texture
 * is left bound. Sources are a decoded bitmap, a bitmap reduced to a one-byte alpha plane, an ETC1
 * stream, or a PVR file whose header the inner PvrHeader class parses before each mip level is
 * uploaded. getTextureId and release read the name written by the last load.
 */
package com.a.a.be;

import static android.opengl.GLES20.GL_ALPHA;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_LINEAR_MIPMAP_LINEAR;
import static android.opengl.GLES20.GL_RGB;
import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES20.GL_UNSIGNED_SHORT_4_4_4_4;
import static android.opengl.GLES20.GL_UNSIGNED_SHORT_5_5_5_1;
import static android.opengl.GLES20.GL_UNSIGNED_SHORT_5_6_5;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.opengl.ETC1Util;
import android.opengl.GLUtils;

import com.game.engine.mesh.Mesh;
import com.game.engine.common.GameData;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class GlTexture implements GameData{

	/**
	 * Pixel size of the base level, set by whichever load method ran last; stays 0 if no load
	 * reached that step.
	 */
	int width;
	int height;
	
	/**
	 * Holds the GL texture name at index 0; replaced by a new buffer on every load, so calling a
	 * loader twice on one object loses the earlier name without deleting it.
	 */
	IntBuffer textureIds;
	
	/**
	 * Valid only after a load method has created the buffer; before that the field is null.
	 */
	public int getTextureId() {
		return textureIds.get(0);
	}

	/** Load from a bitmap */
	public void loadBitmap(int id) {
		
		textureIds = MainActivity.newIntBuffer();

		AndroidGL20 gl20 = AndroidGL20.getInstance();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turns off density scaling so the decoded size equals the stored image size, which is
		// what width and height report.
		options.inScaled = false;
		
		Bitmap img = BitmapFactory.decodeResource(MainActivity.resources, id, options);	
		
		width = img.getWidth();
		height = img.getHeight();
		
		gl20.glGenTextures(1, textureIds);
		gl20.glBindTexture(GL_TEXTURE_2D, textureIds.get(0));

		gl20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		gl20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		
		// Uploads the bitmap as mip level 0 with GL format and type inferred from the bitmap's
		// config; no mipmaps are built, matching the plain linear minification filter.
		GLUtils.texImage2D(GL_TEXTURE_2D, 0, img, 0);
	}

	/** Get texture width */
	public int getWidth() {
		return width;
	}

	/** Load a bitmap as a grayscale alpha texture */
	public void loadGrayscale(int id){
		
		textureIds = MainActivity.newIntBuffer();
		
		AndroidGL20 gl = AndroidGL20.getInstance();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		
		Bitmap original =
	        BitmapFactory.decodeResource(MainActivity.resources, id, options);
		
		width = original.getWidth();
		height = original.getHeight();
		
		// Copy original bitmap into new one with Config.ARGB_8888
		Bitmap img = Bitmap.createBitmap(original.getWidth(),
	            original.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(img);
	    Paint paint = new Paint();
	    
	    // Create a color matrix that will make this bitmap gray colored
	    ColorMatrix cm = new ColorMatrix();
	    // Saturation 0 makes the red, green and blue outputs equal, so any one colour byte carries
	    // the gray level.
	    cm.setSaturation(0);
	    
	    // Apply matrix
	    ColorFilter filter = new ColorMatrixColorFilter(cm);
	    paint.setColorFilter(filter);
	    
	    // Draw original bitmap on new bitmap with applied color filter
	    canvas.drawBitmap(original, 0, 0, paint);
	    
	    // Fill byte buffer with the pixels of the gray bitmap, four bytes per pixel.
	    ByteBuffer temp = ByteBuffer.wrap(new byte[width * height * 4]);
	
	    // The ARGB_8888 copy fills the buffer with 4 bytes per pixel, which is why it was sized
	    // width * height * 4.
	    img.copyPixelsToBuffer(temp);
	    temp.position(0);
	    
	    ByteBuffer mAlphaPlaneBuffer;
	    // Direct buffer of one byte per pixel, the layout GL_ALPHA with GL_UNSIGNED_BYTE expects.
	    mAlphaPlaneBuffer = ByteBuffer.allocateDirect(width * height);
		
	    int srcOffset = 0;
	    // Takes byte 1 of each 4-byte group; for example pixel 3 reads temp byte 13.
	    for (int pixel = 0; pixel < width * height; pixel++) 
	    {
	        // Actually only every fourth byte has relevant information
	        // because we want a gray-scale image, so we only need one
	        // color value instead of four (RGBA).
	    	// I use the green channel as reference
	        mAlphaPlaneBuffer.put(temp.get(srcOffset + 1));
	        // source offset has to be incremented by 4 because of RGBA
	        srcOffset += 4;
	    }
	    
	    mAlphaPlaneBuffer.position(0);
	    
		gl.glGenTextures(1, textureIds);
		gl.glBindTexture(GL_TEXTURE_2D, textureIds.get(0));

		gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		
		// The gray level becomes the alpha channel, so a shader sampling this texture sees
		// coverage in alpha.
		gl.glTexImage2D(GL_TEXTURE_2D, 0, GL_ALPHA, width, height, 0,
	            GL_ALPHA, GL_UNSIGNED_BYTE, mAlphaPlaneBuffer);
	}

	/** Get texture height */
	public int getHeight() {
		return height;
	}
	
	/** Load ETC1 texture from a raw resource */
	public void loadEtc1(int id) {
		
		textureIds = MainActivity.newIntBuffer();

		AndroidGL20 gl20 = AndroidGL20.getInstance();
		
		// Opens through the activity instance's Resources rather than the static resources field
		// used by the other loaders.
		InputStream ins = MainActivity.instance.getResources().openRawResource(id);
		ETC1Util.ETC1Texture etcTexture = null;
		try {
			etcTexture = ETC1Util.createTexture(ins);
		} catch (IOException e) {
			// On a read error nothing is generated and width and height keep their earlier values.
			return;
		}		
		
		width = etcTexture.getWidth();
		height = etcTexture.getHeight();
		
		gl20.glGenTextures(1, textureIds);
		gl20.glBindTexture(GL_TEXTURE_2D, textureIds.get(0));

		gl20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		gl20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		
		// Uploads ETC1 data as level 0; the RGB 565 format and type are used by ETC1Util when it
		// has to decompress instead.
		ETC1Util.loadTexture(GL_TEXTURE_2D, 0, 0, GL_RGB, GL_UNSIGNED_SHORT_5_6_5, etcTexture);
	}
	
	/** Releases this texture */
	public void release() {
		// Name 0 is never a generated texture, so a zero entry is skipped; the buffer itself is
		// not reset after deletion.
		if (textureIds.get(0) != 0) {
			AndroidGL20.getInstance().glDeleteTextures(1, textureIds);
		}
	}
	
	/**
	 * PVR file header read as 13 consecutive ints in file order; fields must stay in this order
	 * because each read advances the stream.
	 */
	class PvrHeader{

		int headerSize;
		int height;
		int width;
		int mipmapCount;
		int pixelFormat;
		int dataSize;
		
		int bitCount;
		int redMask;
		int greenMask;
		int blueMask;
		int alphaMask;
		int pvrTag;
		int surfaceCount;
		
		public PvrHeader(DataInputStream data){
			headerSize = Mesh.readInt(data);
			height = Mesh.readInt(data);
			width = Mesh.readInt(data);
			mipmapCount = Mesh.readInt(data);
			pixelFormat = Mesh.readInt(data);
			dataSize = Mesh.readInt(data);
			
			bitCount = Mesh.readInt(data);
			redMask = Mesh.readInt(data);
			greenMask = Mesh.readInt(data);
			blueMask = Mesh.readInt(data);
			alphaMask = Mesh.readInt(data);
			pvrTag = Mesh.readInt(data);
			surfaceCount = Mesh.readInt(data);
		}
	}

	/** Load PVR (compressed or uncompressed) */
	public void loadCompressed(int id)
	{
		textureIds = MainActivity.newIntBuffer();
		
		DataInputStream ins;
		
		try{
			ins = new DataInputStream(MainActivity.resources.openRawResource(id));
		}
		catch(Exception e){
			throw new RuntimeException("opening resource didn't work");
		}
		
		PvrHeader header = new PvrHeader(ins);
		
		// Keeps only the low 8 bits of the format word, e.g. 0x0119 becomes 0x19 = 25, the PVRTC
		// 4bpp case.
		int pvrFormatInt = header.pixelFormat & 0xFF;
		
		int compressedFlag = 0;

		int internalFormat = 0;
		int type = 0;
		
		int bpp = 0;
		switch(pvrFormatInt)
		{
		case 24:	//PVRTC 2bpp, RGBA (0x8C03) or RGB (0x8C01)
		{
			compressedFlag = 1;
			bpp = 2;
			
			// An alphaMask of exactly 1 picks the RGBA variant, anything else the RGB one.
			internalFormat = header.alphaMask == 1 ? 35843 : 35841;
			break;
		}
		case 25:	//PVRTC 4bpp, RGBA (0x8C02) or RGB (0x8C00)
		{
			compressedFlag = 1;
			bpp = 4;
			
			internalFormat = header.alphaMask == 1 ? 35842 : 35840;
			break;
		}
		case 16:	//RGBA 4444
		{
			internalFormat = GL_RGBA;
			type = GL_UNSIGNED_SHORT_4_4_4_4;
			bpp = 16;
			
			break;
		}
		case 17:	//RGBA 5551
		{
			internalFormat = GL_RGBA;
			type = GL_UNSIGNED_SHORT_5_5_5_1;
			bpp = 16;
			
			break;
		}
		case 19:	//RGB 565
		{
			internalFormat = GL_RGB;
			type = GL_UNSIGNED_SHORT_5_6_5;
			bpp = 16;
			
			break;
		}
		default:
		{
			break;
		}
		}
		
		AndroidGL20 gl = AndroidGL20.getInstance();
		
		gl.glGenTextures(1, textureIds);
		gl.glBindTexture(GL_TEXTURE_2D, textureIds.get(0));
	
		// we assume that the texture data comes DIRECTLY after the pvr header
		byte[] rawData = new byte[header.dataSize];
		
		// Reads exactly dataSize bytes after the header; a short stream is only logged, leaving
		// the rest of rawData zero.
		try {
			ins.readFully(rawData);
			ins.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Copied into a direct buffer because GL upload calls take native-order direct memory.
		ByteBuffer dataBuffer = ByteBuffer.allocateDirect(rawData.length);
		dataBuffer.put(rawData);
		dataBuffer.position(0);
		
		int width = header.width;
		int height = header.height;
		
		this.width = width;
		this.height = height;
		
		if(compressedFlag != 0){
			int totalSize = 0;
			for(int level = 0; level < header.mipmapCount + 1; level++){
				// Level byte size from bits per pixel, e.g. 256x256 at 4 bpp is 256*256*4/8 =
				// 32768 bytes.
				int size = width * height * bpp / 8;
				// Small PVRTC levels still occupy at least 32 bytes, e.g. 4x4 at 4 bpp gives 8,
				// raised to 32, and the offset advances by that amount.
				size = Math.max(32, size);
				gl.glCompressedTexImage2D(GL_TEXTURE_2D, level, internalFormat, width, height, 0, size, dataBuffer);
				totalSize += size;
		
				// Moves the buffer to the start of the next level, since levels are stored back to
				// back.
				dataBuffer.position(totalSize);
				
				width >>= 1;
				height >>= 1;
			}
		}else{
			int currentOffset = 0;
			
			for(int level = 0; level < header.mipmapCount + 1; level++){
				// Uncompressed levels use the same format as internal and external format, as
				// OpenGL ES 2.0 requires.
				gl.glTexImage2D(GL_TEXTURE_2D, level, internalFormat, width, height, 0, internalFormat, type, dataBuffer);
				// Offset grows by the level's exact size, e.g. 64x32 at 16 bpp adds 64*32*16/8 =
				// 4096 bytes, with no minimum.
				currentOffset += width * height * bpp / 8;
				
				dataBuffer.position(currentOffset);
				
				width >>= 1;
				height >>= 1;
			}
		}
		
		// mipmapCount counts extra levels beyond the base, so 0 means only level 0 exists and a
		// non-mipmap filter is needed.
		if(header.mipmapCount == 0){
			gl.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
			gl.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		}else{
			gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
			gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
			
			// Regenerates levels 1 and up from level 0, replacing the levels uploaded from the
			// file.
			gl.glGenerateMipmap(GL_TEXTURE_2D);
		}
		
	}
	
}
