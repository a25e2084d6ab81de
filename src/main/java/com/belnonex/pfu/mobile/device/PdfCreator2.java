package com.belnonex.pfu.mobile.device;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

class PdfCreator2 {
	private PdfDocument document = null; // アクティブなPDFドキュメント
	private BufferedOutputStream output = null; // 出力ファイル
	private byte imageData[] = null; // 画像データバッファ

	private PFULog logger = PFULog.getInstance();
	private String logTag = ""; // logger.addLog用引数

	/*
	 * PDFファイルを作成
	 *
	 * 引数
	 *    String pPdfPath : PDFファイルパス付きファイル名
	 * 戻り値
	 *    boolean : 作成処理の結果（失敗：false /成功：true）
	 *
	 */
	public boolean createPdf(String pPdfPath){
		boolean result = false; //戻り値用

		logger.addLog(logTag, "Method : Begin", 3);

		/*---------PDFファイル作成処理 Start-------------*/

		if((pPdfPath == null) || (pPdfPath.equals(""))){
			logger.addLog(logTag, "PDF Create pdfPath null", 2);
			logger.addLog(logTag, "Method End", 3);
			return result;
		}

		//PDFファイルの存在チェック　存在する場合はエラー
		File newPDF = new File(pPdfPath);
		// An existing file is never overwritten. The call returns false instead.
		if(newPDF.exists()){
			logger.addLog(logTag, "PDF Create pdf file has existed", 2);
			logger.addLog(logTag, "Method : End", 3);
			return result;
		}

		//-------------以下 createPDF 処理-----------------
		/* create the output file */
		try {
			output = new BufferedOutputStream(new FileOutputStream(pPdfPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			logger.addLog(logTag, " Fail to creat pdf file.", 2);
			logger.printExceptionLog(e, 3);
			output = null;
			logger.addLog(logTag, "Method : End", 3);
			return result;
		}

		/* create the internal document data structure */
		try {
			document = new PdfDocument(this);
		} catch (OutOfMemoryError e) {
			logger.addLog(logTag, " PDF Create failed to new PFUPDFDocument.", 2);
			document = null;
			output = null;
			logger.addLog(logTag, "Method : End", 3);
			// The fields are cleared before rethrowing, so a later addImage or closePdf returns an
			// error code.
			throw e;
		}

		/* write the PDF header */
		initHeader();

		try {
			// document.size already counts these header bytes (initHeader), so later object
			// offsets start just after them.
			output.write(document.header, 0, document.header.length);
		} catch (IOException e) {
			e.printStackTrace();
			logger.addLog(logTag, " PDF Create failed to write PDF file.", 2);
			logger.printExceptionLog(e, 3);
			document = null;
			output = null;
			logger.addLog(logTag, "Method : End", 3);
			return result;
		}

		logger.addLog(logTag, "Method : End", 3);
		result = true;

		return result;
	}

	/*
	 * pdfファイルに画像を挿入。１画像に対して１ページとして追加
	 *
	 * 引数
	 *    String imagePath : 画像ファイルのパス付きファイル名
	 * 戻り値
	 *    int : 画像追加処理の結果
	 *
	 */
	public int addImage(String imagePath){

		int nResult = 0;
		PageNode pNode;
		byte[] pBuf = null;
		byte[] pContent = null;

		logger.addLog(logTag, "Method : Begin", 3);
		logger.addLog(logTag, " PDF Add image path = " + imagePath, 3);

		// createPdf must have succeeded first. Otherwise this returns -10.
		if((document == null) || (output == null)){
			logger.addLog(logTag, "PDF Add m_pPDF null", 2);
			logger.addLog(logTag, "Method : End", 3);
			return -10;
		}

		if((imagePath == null) || (imagePath.equals(""))){
			logger.addLog(logTag, "PDF Add imagePath null", 2);
			logger.addLog(logTag, "Method : End", 3);
			return -1;
		}

		//イメージファイルの存在チェック
		File imageFile = new File(imagePath);
		if(!imageFile.exists()){
			logger.addLog(logTag, "PDF Add image file does not exist", 2);
			logger.addLog(logTag, "Method : End", 3);
			return -13;
		}

		//-----------以下、bool PDFPageリスト追加-----------------
		pNode = new PageNode(this);

		// read the image data to get the information we need to embed it in the PDF
		nResult = readImageInfo(imagePath, pNode);
		if(nResult != 0){
			logger.addLog(logTag, "PDF Add nResult : " + nResult, 2);
			logger.addLog(logTag, "Method : End", 3);
			return nResult;
		}

		// make sure our file size is still under the PDF limit
		if(document.size > (2147252544L - pNode.imageSize - 512L - 512L)){
			nResult = -18;
			logger.addLog(logTag, " pdf size over max 2147483648", 2);
			logger.addLog(logTag, "Method : End", 3);
			return nResult;
		}
		// The page object starts at the current end of the file, so its xref offset is the current
		// document.size. Each page uses three object numbers: page n, image XObject n+1 and
		// content stream n+2. The first page gets 5, 6 and 7.
		pNode.next = null;
		// write the image object and associated data for this page
		setXrefEntry(-1, document.size);
		pBuf = buildImageObject(pNode);
		// buildImageObject advanced nextObjectNumber once, so nextObjectNumber - 1 is the page
		// object listed in /Kids. The image bytes must be added to document.size before
		// buildContentStream, which takes its object offset from document.size.
		pNode.objectNumber = document.nextObjectNumber - 1;
		// add image size to total of file size
		document.size += pNode.imageSize;
		// write the content stream object for this page
		pContent = buildContentStream(pNode);
		try {
			output.write(pBuf, 0, pBuf.length);

			// imageData holds at most the first 524288 bytes (128 * 1024 * 4) of the file. Image
			// data that ends past that point is streamed again from the file.
			if((pNode.dataOffset + pNode.imageSize) > (128 * 1024 * 4)){
				FileInputStream imageInput = new FileInputStream(imagePath);
				try {
				int nSize;
				int nWritedSize = 0;
				byte[] pImageBuff = null;

				pImageBuff = new byte[128 * 1024 * 4];

				// Set File Offset to Data offset
				if(pNode.dataOffset > 0)
					imageInput.skip(pNode.dataOffset);

				while ((nSize = imageInput.read(pImageBuff, 0, (128 * 1024 * 4))) > 0){
					// Stops after exactly imageSize bytes, so the written stream matches the
					// /Length already put in the XObject header.
					if(nSize > (pNode.imageSize - nWritedSize)){
						output.write(pImageBuff, 0, pNode.imageSize - nWritedSize);
						break;
					}
					output.write(pImageBuff, 0, nSize);
					nWritedSize += nSize;
				}

				} finally {
					imageInput.close();
				}
			} else {
				// Here the whole run from dataOffset to dataOffset + imageSize lies inside the
				// bytes already read into imageData.
				output.write(imageData, pNode.dataOffset, pNode.imageSize);
			}

			// The page is counted and linked only after all three writes succeed. When pageCount
			// becomes 1, the node is the head of the list.
			output.write(pContent, 0, pContent.length);

			// increment page count
			document.pageCount ++;

			// append this new node to the end of the linked list
			if(1 == document.pageCount)
				document.first = pNode;
			else
				document.last.next = pNode;

			document.last = pNode;
			logger.addLog(logTag, " page add successed: " + document.pageCount, 3);

		} catch (IOException e) {
			e.printStackTrace();
			logger.addLog(logTag, "PDF Add failed to write PDF file.", 2);
			logger.printExceptionLog(e, 3);
			nResult = -11;
			return nResult;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			logger.addLog(logTag, "PDF Add failed to new byte[].", 2);
			logger.printExceptionLog(e, 3);
			nResult = -15;
			return nResult;
		} finally {
			// The image buffer is released whether the writes succeeded or not.
			imageData = null;
		}

		logger.addLog(logTag, "Method : End", 3);
		return nResult;
	}

	/*
	 * PDFファイルを閉じる(保存)
	 *
	 * 引数
	 *    String pdfPath : PDFファイルパス付きファイル名
	 * 戻り値
	 *    int : 作成処理の結果
	 *
	 */
	public int closePdf(String pdfPath){

		int nResult = 0;

		logger.addLog(logTag, "Method : Begin", 3);

		if((document == null) || (pdfPath==null)){
			logger.addLog(logTag, " m_pPDF null", 2);
			logger.addLog(logTag, "Method : End", 3);
			return -1;
		}

		if(output == null){
			logger.addLog(logTag, " m_fPDF null", 2);
			logger.addLog(logTag, "Method : End", 3);
			return -10;
		}

		// A document with no pages is not finished. This returns -17 and leaves document and
		// output as they are.
		if(0 == document.pageCount){
			logger.addLog(logTag, " nodeCount 0", 2);
			logger.addLog(logTag, "Method : End", 3);
			return -17;
		}

		// write footer
		nResult = writeTrailer(pdfPath);
		// The path passed in also becomes the /Creator string of the Info object.
		if(nResult != 0){
			logger.addLog(logTag, " failed to make File Footer.", 2);
		} else {
			// write trailer to file
			try {
				output.write(document.trailer, 0, document.trailer.length);
			} catch (IOException e) {
				e.printStackTrace();
				logger.addLog(logTag, " PDF Close failed to write PDF file.", 2);
				logger.addLog(logTag, " PDF Close failed to write PDF file. throwable.e = " + e.toString(), 3);
				nResult = -11;
			} finally {
				try {
					if (output != null) {
						output.flush();
						output.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					logger.addLog(logTag, " failed to close PDF file.", 2);
					logger.printExceptionLog(e, 3);
					nResult = -11;
				}
			}
		}

		if(nResult == 0)
			logger.addLog(logTag, " finish at pdf size= " + document.size, 3);

		// The document is dropped on success and on failure alike, so a failed close cannot be
		// retried. A new createPdf is needed.
		document = null;
		output = null;

		logger.addLog(logTag, "Method : End", 3);

		return nResult;
	}


	/*
	 * byte[]配列からint配列に変換
	 *
	 * 引数
	 *    byte[] pData : 変換元データ
	 * 戻り値
	 *    int[] : 変換後データint配列
	 *
	 */
	private int[] toUnsignedInts( byte[] pData ){
		logger.addLog(logTag, "Method : Begin", 3);

		// Java bytes are signed. Masking maps them to 0..255 so they can be compared with 0xFF and
		// so on; for example byte -1 becomes 255.
		int[] pUnsignedInts = new int[pData.length];
		for ( int i = 0; i < pData.length ; i++ )
			pUnsignedInts[i] = ((int) pData[i]) & 0xff;

		logger.addLog(logTag, "Method : End", 3);
		return pUnsignedInts;
	}

	/*
	 * JPEG_HEADERの分析
	 *
	 * 引数
	 *    int[] bytes : JPEG_HEADER部
	 *    int size : JPEG_HEADERサイズ
	 *    PageNode pNode : 画像（ページ）情報
	 * 戻り値
	 *    int : 解析処理の結果
	 *
	 */
	private int parseJpegHeader( int[] bytes, int size, PageNode pNode ){
		int offset = 0 ;
		int headerLength ;
		int nResult = -14;

		logger.addLog(logTag, "Method : Begin", 3);

		/* Check for valid JPEG header (SOI + APP0) */
		if (bytes[offset] != 0xFF || bytes[offset + 1] != 0xd8 || bytes[offset + 2] != 0xFF || bytes[offset + 3] != 0xe0) {
			logger.addLog(logTag, " Not a valid SOI header", 3);
			logger.addLog(logTag, "Method : End", 3);
			return nResult;
		}
		// offset now points at the APP0 length field. The JFIF check reads the signed imageData
		// directly, which is enough for ASCII letters.
		offset = 4;

		/* Check for valid JFIF string */
		if (imageData[offset + 2] != 'J' || imageData[offset + 3] != 'F' || imageData[offset + 4] != 'I' || imageData[offset + 5] != 'F' || imageData[offset + 6] != 0) {
			logger.addLog(logTag, " Not a valid JFIF string", 3);
			logger.addLog(logTag, "Method : End", 3);
			return nResult;
		}

		// Density unit is in byte 13 and X/Y densities are big-endian in bytes 14-17. Dots/cm are
		// scaled by 2.54 and truncated: 118 dots/cm gives 299. Any other unit leaves DPI 0, which
		// falls back to 72 below.
		if (bytes[offset + 9] == 0x01) {
			/* specified density is dots/inch */
			pNode.dpiX = bytes[offset + 10] * 256 + bytes[offset + 11];
			pNode.dpiY = bytes[offset + 12] * 256 + bytes[offset + 13];
		} else if(bytes[offset + 9] == 0x02){
			/* specified density is dots/cm */
			pNode.dpiX = (long)((bytes[offset + 10] * 256 + bytes[offset + 11])*2.54);
			pNode.dpiY = (long)((bytes[offset + 12] * 256 + bytes[offset + 13])*2.54);
		} else {
			pNode.dpiX = 0;
			pNode.dpiY = 0;
		}

		// Segment length counts its own two length bytes, so adding it to offset (which sits on
		// the length field) lands on the next 0xFF marker.
		headerLength = bytes[offset] * 256 + bytes[offset + 1];
		// Only the bytes read into the buffer (at most 524288) are searched. A frame header beyond
		// that gives -14.
		while (offset < size) {
			/* Just skip data until next JFIF tag */
			offset += headerLength;

			/* Check to protect against segmentation faults */
			if (offset < 0 || offset + 9 >= size) {
				// offset + 9 is the last byte the frame header code reads.
				logger.addLog(logTag, " Check to protect against segmentation faults Error", 3);
				logger.addLog(logTag, "Method : End", 3);
				return nResult;
			}

			/* Check that we are truly at the start of another block */
			if (bytes[offset] != 0xff) {
				logger.addLog(logTag, " Error Check that we are truly at the start of another block Error", 3);
				logger.addLog(logTag, "Method : End", 3);
				return nResult;
			}

			// Only marker 0xC0 is taken as the frame header. Any other marker is skipped as an
			// ordinary segment.
			if (bytes[offset + 1] == 0xc0) {
				/* 0xFFC0 is the Start Of Frame tag */
				pNode.height = bytes[offset + 5] * 256 + bytes[offset + 6];
				// Frame layout after the marker: length (2), precision (1), height (2), width (2),
				// components (1).
				pNode.width = bytes[offset + 7] * 256 + bytes[offset + 8];
				/* 1 == grayscale JPEG (8bpp) */
				/* 3 == color JPEG (24bpp) */
				pNode.colorComponents = bytes[offset + 9];
				// Points = pixels * 72 / DPI; for example 2480 px at 300 DPI gives 595.2 pt.
				if(((pNode.dpiX!=0))&&(pNode.dpiY!=0)){
					/* Calculate page width and height */
					/* Page is 72pt to the logical inch */
					pNode.pageWidthPt = (float)(pNode.width * 72.0F / pNode.dpiX);
					pNode.pageHeightPt = (float)(pNode.height * 72.0F / pNode.dpiY);
				} else {
					/* default DPI = 72 */
					pNode.pageWidthPt = (float)pNode.width;
					pNode.pageHeightPt = (float)pNode.height;
				}
				return 0;
			}
			/* Skip the marker and read the length of the next block */
			offset += 2;
			headerLength = bytes[offset] * 256 + bytes[offset + 1];
		}

		logger.addLog(logTag, "Method : End", 3);
		return nResult;
	}

	/*
	 * TIFF_HEADERの分析
	 *
	 * 引数
	 *    int[] bytes : TIFF_HEADER部
	 *    int size : TIFF_HEADERサイズ
	 *    PageNode pNode : 画像（ページ）情報
	 * 戻り値
	 *    int : 解析処理の結果
	 *
	 */
	private int parseTiffHeader( int[] bytes, int size, PageNode pNode ){
		int offset=0;
		int i,numTags;
		int tagsOffset;
		TiffEntry pEntry;
		int nResult = -14;

		logger.addLog(logTag, "Method : Begin", 3);

		/* use tagsOffset and numTags to read an IFD struct from the TIFF file */
		/* (we know it's a little-endian file, so fields are off of byte 0)      */
		tagsOffset = bytes[offset+4] + bytes[offset+5] * 256 + bytes[offset+6] * 256 * 256 + bytes[offset+7] * 256 * 256 * 256;

		// Only little-endian files reach here. The IFD offset is bytes 4-7, and it must leave room
		// for the 2-byte tag count.
		if (tagsOffset < 0 || tagsOffset > size - 2) {
			logger.addLog(logTag, " file size check Error", 3);
			logger.addLog(logTag, "Method : End", 3);
			return nResult;
		}

		offset += tagsOffset;

		numTags = bytes[offset] + bytes[offset+1] * 256;

		// The whole IFD must fit in the buffer. For example, 10 tags at offset 8 need at least 8 +
		// 2 + 120 = 130 bytes.
		offset += 2;

		/* Check that the available data is larger than we expect to use */
		if (size < tagsOffset + 2 + numTags * 12) {
			logger.addLog(logTag, " file size check Error", 3);
			logger.addLog(logTag, "Method : End", 3);
			return nResult;
		}

		/*  read in numTags worth of data */
		i = numTags;
		// Only the first IFD is read. Each entry is 12 bytes: tag, type, count, value.
		while (i > 0){

			/* read a tag from the IFD */
			pEntry = new TiffEntry(this);
			pEntry.tag = bytes[offset] + bytes[offset+1] * 256;
			pEntry.type = bytes[offset+2] + bytes[offset+3] * 256;
			pEntry.count = bytes[offset+4] + bytes[offset+5] * 256 + bytes[offset+6] * 256 * 256 + bytes[offset+7] * 256 * 256 * 256;
			// The value field is always read as a 32-bit little-endian number, whatever the entry
			// type.
			pEntry.value = bytes[offset+8] + bytes[offset+9] * 256 + bytes[offset+10] * 256 * 256 + bytes[offset+11] * 256 * 256 * 256;
			offset += 12;

			/* we're only interested in the following tags */
			switch(pEntry.tag) {
			case 256: /* Width */
				pNode.width = pEntry.value;
				break;

			case 257: /* Height */
				pNode.height = pEntry.value;
				break;

			// The value is used directly as the data offset and the length, so the image data is
			// taken as one contiguous run.
			case 273: /* Image offset */
				pNode.dataOffset = pEntry.value;
				break;

			case 279: /* Image size */
				pNode.imageSize = pEntry.value;
				break;

			case 282: /* Resolution (x) */
				// value points to the resolution. Only the four bytes there are read, and the
				// bound keeps value + 3 inside the buffer. The result is treated as dots per inch.
				if (pEntry.value >= 0 && pEntry.value < size - 3)
					pNode.dpiX = (bytes[pEntry.value] + bytes[pEntry.value + 1] * 256 + bytes[pEntry.value + 2] * 256 * 256 ) + (bytes[pEntry.value + 3] * 256 * 256 * 256 );
				break;

			case 283: /* Resolution (y) */
				if (pEntry.value >= 0 && pEntry.value < size - 3)
					pNode.dpiY = (bytes[pEntry.value] + bytes[pEntry.value + 1] * 256 + bytes[pEntry.value + 2] * 256 * 256) + (bytes[pEntry.value + 3] * 256 * 256 * 256);
				break;
			}

			i--;

		}

		/* check to make sure we got what we need */
		if (pNode.width == 0 || pNode.height == 0 || pNode.dataOffset <= 0 || pNode.imageSize <= 0) {
			// Width, height, data offset and data length must all have been found. Otherwise this
			// returns -14.
			logger.addLog(logTag, " tiff image data check Error", 3);
			logger.addLog(logTag, "Method : End", 3);
			return nResult;
		}

		/* set pageWidthPt and pageHeightPt based on TIFF resolution */

		if(((pNode.dpiX!=0))&&(pNode.dpiY!=0)){
			/* Calculate page width and height */
			/* Page is 72pt to the logical inch */
			pNode.pageWidthPt = (float)(pNode.width * 72.0F / pNode.dpiX);
			pNode.pageHeightPt = (float)(pNode.height * 72.0F / pNode.dpiY);
		} else {
			/* default DPI = 72 */
			pNode.pageWidthPt = (float)pNode.width;
			pNode.pageHeightPt = (float)pNode.height;
		}

		logger.addLog(logTag, "Method : End", 3);
		return 0;
	}

	/*
	 * Read the contents of the image file into a byte array so that
	 * we can subsequently parse out some of the information
	 * we need to embed in the PDF
	 * 画像ファイルの情報を読み込みpNodeに格納
	 *
	 * 引数
	 *    String fileName : 画像ファイルのパス付きファイル名
	 *    PageNode pNode : 画像（ページ）情報
	 * 戻り値
	 *    int : 情報読み込み処理の結果
	 *
	 */
	private int readImageInfo(String fileName, PageNode pNode){
		int nResult = 0;
		FileInputStream inFile = null ;
		int fileSize;
		int readedSize = 0;
		int buffSize = 128 * 1024 * 4;

		logger.addLog(logTag, "Method : Begin", 3);

		if((fileName == null) || (pNode == null)){
			logger.addLog(logTag, " fileName | pNode null", 2);
			logger.addLog(logTag, "Method : End", 3);
			nResult = -1;
			return nResult;
		}
		//JFIFかどうかのチェックなど、 parseJpegHeader, parseTiffHeaderの呼び出し
		try{

			inFile = new FileInputStream(fileName);
			// available() is taken as the file size.
			fileSize = inFile.available();

			// free the prev one
			imageData = null;
			// Files under 256 bytes return -14. The limit also guarantees that the fixed header
			// bytes read below are inside the buffer.
			if(fileSize < 256)
			{
				nResult = -14;
				inFile.close();
				logger.addLog(logTag, "result : PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE",  2);
				logger.addLog(logTag, "Method : End", 3);
				return nResult;
			}

			if(fileSize < buffSize){
				imageData = new byte[ fileSize ];
				inFile.read(imageData, 0, fileSize);
				readedSize = fileSize;
			} else {
				imageData = new byte[ buffSize ];
				inFile.read(imageData, 0, buffSize);
				readedSize = buffSize;
			}

			int[] pBuf = toUnsignedInts(imageData);

			//画像がJPEGかtifファイルかの区別
			int paperType = 0xff;
			// JPEG is accepted only with an SOI + APP0 "JFIF" header. A JPEG without it falls
			// through to -14.
			if((pBuf[0] == 0xFF) && (pBuf[1] == 0xd8) && (pBuf[2] == 0xFF) && (pBuf[3] == 0xe0)){
				if((imageData[6] == 'J') && (imageData[7] == 'F') && (imageData[8] == 'I') && (imageData[9] == 'F') && (imageData[10] == 0)){
					paperType = 1;
				}
			}
			// Only little-endian ("II", 42) TIFF is recognised.
			if((pBuf[0] == 'I') && (pBuf[1] == 'I') && (pBuf[2] == 42)){
				paperType = 0; //little-endian
			}

			if(paperType == 1){
				nResult = parseJpegHeader(pBuf, readedSize, pNode);
				if(nResult != 0){
					imageData = null;
					inFile.close();
					logger.addLog(logTag, " Get JPEGInfo Result : " + nResult,  2);
					logger.addLog(logTag, "Method : End", 3);
					return nResult;
				}
				pNode.imageType = paperType;
				// For JPEG the whole file is embedded unchanged as the image stream.
				pNode.dataOffset = 0 ;
				pNode.imageSize = fileSize ;
				logger.addLog(logTag, " Jpeg info width=" + pNode.width + " height=" + pNode.height + " noc=" + pNode.colorComponents
						+" imagesize=" + pNode.imageSize + " DPI=" + pNode.dpiX, 3);
			} else if(paperType == 0){
				nResult = parseTiffHeader(pBuf, readedSize, pNode);
				if(nResult != 0){
					imageData = null;
					inFile.close();
					logger.addLog(logTag, " Get TIFF Info Result : " + nResult, 2);
					logger.addLog(logTag, "Method : End", 3);
					return nResult;
				}
				// The sum is done in long so that a large offset plus a large length cannot wrap
				// past int.
				if ((long)pNode.dataOffset + (long)pNode.imageSize > (long)fileSize) {
					nResult = -14;
					imageData = null;
					inFile.close();
					logger.addLog(logTag, "result : PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE", 2);
					logger.addLog(logTag, "Method : End", 3);
					return nResult;
				}
				pNode.imageType = paperType;
				logger.addLog(logTag, " Tiff info width=" + pNode.width + " height=" + pNode.height + " noc=" + pNode.colorComponents
						+" imagesize=" + pNode.imageSize + " DPI=" + pNode.dpiX, 3);
			} else{
				nResult = -14 ;
				inFile.close();
				imageData = null;
				logger.addLog(logTag, "result : PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE", 2);
				logger.addLog(logTag, "Method : End", 3);
				return nResult;
			}

			inFile.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			logger.addLog(logTag, "result : PFU_PDF_CREATOR_RTN_ERR_FILE_NOT_EXIST", 2);
			logger.printExceptionLog(e, 3);
			nResult = -13;
			logger.addLog(logTag, "Method : End", 3);
			return nResult;
		} catch (IOException e){
			e.printStackTrace();
			logger.addLog(logTag, "result : PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE", 2);
			logger.printExceptionLog(e, 3);
			nResult = -14;
			logger.addLog(logTag, "Method : End", 3);
			return nResult;
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			logger.addLog(logTag, "result : PFU_PDF_CREATOR_RTN_ERR_NO_MEM", 2);
			logger.printExceptionLog(e, 3);
			nResult = -15;
			logger.addLog(logTag, "Method : End", 3);
			return nResult;
		} finally {
			if (inFile != null) {
				try {
					inFile.close();
				} catch (IOException e) {
				}
			}
		}

		return nResult;

	}


	/*
	 * xrefテーブルにオブジェクトのオフセットを登録
	 * (エントリは2000件ごとのブロックで保持)
	 *
	 * 引数
	 *    int objectNumber : オブジェクト番号（-1の場合は次のオブジェクト番号）
	 *    long offset : ファイル先頭からのオフセット
	 * 戻り値
	 *    なし
	 *
	 */
	private void setXrefEntry(int objectNumber, long offset){
		logger.addLog(logTag, "Method : Begin", 3);

		if(-1 == objectNumber)
			objectNumber = document.nextObjectNumber;

		// Entries are kept in blocks of 2000; for example object 2005 goes to block 1, slot 5. A
		// new block is inserted at nXrefBlockIndex, which must equal the list size, so object
		// numbers must not skip a whole block.
		int nXrefBlockIndex = objectNumber / 2000;
		while(document.xrefBlocks.size() <= nXrefBlockIndex)
			document.xrefBlocks.add(nXrefBlockIndex, new String[2000]);
		document.xrefBlock = document.xrefBlocks.get(nXrefBlockIndex);

		// Each entry is exactly 20 bytes (10-digit offset, generation, "n", space, newline), as
		// the xref table requires.
		String m_pXrefEntries = String.format(Locale.US, "%010d 00000 n \n", offset );
		document.xrefBlock[objectNumber - ( nXrefBlockIndex * 2000)] = m_pXrefEntries;
		document.xrefBlocks.set(nXrefBlockIndex, document.xrefBlock);

		logger.addLog(logTag, "Method : End", 3);
	}

	/*
	 * PDFヘッダーの初期化
	 *
	 * 引数
	 *    なし
	 * 戻り値
	 *    なし
	 *
	 */
	private void initHeader(){
		logger.addLog(logTag, "Method : Begin", 3);

		String pBuf = String.format("%%PDF-1.3\n");
		document.header = pBuf.getBytes();
		// The first object will start at byte 9, right after "%PDF-1.3\n".
		document.size = document.header.length;
		document.imageCount = 0;
		// objects 1-4 are reserved for Pages, Catalog, Info and Outlines
		document.nextObjectNumber = 5;

		logger.addLog(logTag, "Method : End", 3);
	}

	/*
	 * PDFフッターの生成 (xref)
	 *
	 * 引数
	 *    String creator : /Creatorに設定する文字列
	 * 戻り値
	 *    int : 作成処理の結果
	 *
	 */
	private int writeTrailer(String creator){

		int nResult = 0;

		logger.addLog(logTag, "Method : Begin", 3);

		if(creator==null){
			nResult = -1;
			logger.addLog(logTag, "result : PFU_PDF_CREATOR_RTN_ERR_PARAM", 3);
			logger.addLog(logTag, "Method : End", 3);
			return nResult;
		}
		//-------以下　writeTrailer処理-------
		Formatter kidsf = null;
		Formatter formatter = null;
		String pKidEntries = "";
		// The trailer objects start at the current end of the file. Each later offset is
		// document.size plus the bytes formatted so far, so every setXrefEntry must run before its
		// object is appended.
		PageNode pNode = document.first;

		/* start a new xref table to keep track of objects */
		setXrefEntry(1,document.size);

		kidsf = new Formatter(Locale.US);
		while(pNode != null){
			kidsf.format(" %010d 0 R", pNode.objectNumber);
			pNode = pNode.next;
		}
		pKidEntries = kidsf.toString();
		kidsf.close();

		/* write a top level Pages object */
		formatter = new Formatter(Locale.US);
		formatter.format("1 0 obj\n<< /Type /Pages /Kids [%s ] /Count %05d >>\nendobj\n",
				pKidEntries, document.pageCount);

		/* write a Catalog object */
		setXrefEntry(2, document.size + formatter.toString().getBytes().length);
		formatter.format("2 0 obj\n<< /Type /Catalog /Pages 1 0 R /Outlines 4 0 R >>\nendobj\n");

		/* write a datetime string */
		Date nowDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US);
		String strDate =  sdf.format(nowDate);
		// Turns a zone offset like +0900 into +09'00' for the PDF date string.
		String strDate2 = strDate.substring(0, strDate.length()-2);
		String strDate3 = strDate.substring(strDate.length()-2);
		strDate = strDate2 + "'" + strDate3 + "'";

		/* write the info */

		setXrefEntry(3, formatter.toString().getBytes().length + document.size);
		formatter.format("3 0 obj\n<< /Creator(%s) /Producer(Example PDF Scan Library %s) /CreationDate(D:%s) /ModDate(D:%s) >>\nendobj\n",
				creator, "1.0", strDate, strDate);

		// Object 4 is the last fixed object. The xref table starts right after it, and that offset
		// goes into startxref.
		setXrefEntry(4, formatter.toString().getBytes().length + document.size);
		formatter.format("4 0 obj\n<< /Type /Outlines /Count 0 >>\nendobj\n");
		/* store the xref start offset for end of file footer */

		int nXrefFileOffset = document.size + formatter.toString().getBytes().length;

		/* create a new x-ref cross reference table */

		formatter.format("xref\n0 %010d\n0000000000 65535 f \n", document.nextObjectNumber);

		// The xref subsection covers objects 0 to nextObjectNumber - 1. Entry 0 is the literal
		// free entry and is null in the blocks, so only stored entries are printed.
		int nBlockIndex = 0;
		document.xrefBlock = document.xrefBlocks.get(nBlockIndex);

		for (int i = 0; i < document.nextObjectNumber; i++) {
			if (nBlockIndex != (i / 2000)) {
				nBlockIndex = i / 2000;
				document.xrefBlock = document.xrefBlocks.get(nBlockIndex);
			}
			if (document.xrefBlock[i - (nBlockIndex*2000)] != null)
				formatter.format("%s", document.xrefBlock[i - (nBlockIndex*2000)]);
		}

		/* write the footer */
		formatter.format("trailer\n<<\n/Size %010d\n/Root 2 0 R\n/Info 3 0 R\n>>\nstartxref\n"
						+ "%020d\n%%%%EOF\n", document.nextObjectNumber, nXrefFileOffset);
		// document.size now includes the trailer and equals the final file length.
		document.trailer = formatter.toString().getBytes();
		document.size += document.trailer.length;
		formatter.close();

		int nHeaderSize = document.header.length;
		int nFooterSize = document.trailer.length;

		if ((nHeaderSize != 0) && (nFooterSize != 0) && (document.size > (nHeaderSize + nFooterSize))) {
			int nTotalSize = document.size;
		}

		logger.addLog(logTag, "Method : End", 3);

		return nResult;
	}

	/*
	 * 画像情報をもとにPDFのobject部を作成し
	 * PageNode#imageType毎にPDFぺージ(/Page)を作成し（オブジェクト追加）
	 * PageNode#imageType毎に画像オブジェクト(/XObject)のヘッダ部を作成
	 *
	 * 引数
	 *    PageNode pNode : 画像（ページ）情報
	 * 戻り値
	 *   byte[] : 作成したオブジェクトのデータ
	 *
	 */
	private byte[] buildImageObject(PageNode pNode){

		byte[] pBuf = null ;
		/* create an object for the new page
		 each image is a different page. */
		logger.addLog(logTag, "Method : Begin", 3);

		Formatter formatter = new Formatter(Locale.US);
		// colorComponents 3 is embedded as RGB. Anything else is embedded as gray.
		if(pNode.imageType == 1){
			/* create a fill-page object */
			formatter.format("%010d 0 obj\n"
					+ "<< /Type /Page /Parent 1 0 R /Resources << /XObject << /Im%05d %010d 0 R >> "
					+ "%s/MediaBox [ 0 0 %010d.%02d %010d.%02d ] /Contents %010d 0 R >>\nendobj\n",
					document.nextObjectNumber, document.imageCount, document.nextObjectNumber+1,
					((pNode.colorComponents == 3)?"/ProcSet [ /PDF /ImageC ] >> ":"/ProcSet [ /PDF /ImageB ] >> "),
					(int)pNode.pageWidthPt, (int)(pNode.pageWidthPt * 100 % 100),
					(int)pNode.pageHeightPt, (int)(pNode.pageHeightPt * 100 % 100),
					document.nextObjectNumber+2);
			// The XObject offset is taken before its text is appended: the page object's byte
			// length plus document.size.
			int nObjectOffset = formatter.toString().getBytes().length + document.size;
			document.nextObjectNumber++;
			/* start a new entry in the x-ref table */
			setXrefEntry(-1, nObjectOffset);
			// The header ends with "stream\n" so the raw image bytes follow directly. /Length is
			// imageSize, which addImage must write exactly.
			formatter.format("%010d 0 obj\n"
					+ "<< /Type /XObject /Subtype /Image /Name /Im%05d /Width %010d /Height %010d /BitsPerComponent 8 /Filter /DCTDecode %s%s"
					+ "/Length %020d >>\nstream\n",
					document.nextObjectNumber, document.imageCount, pNode.width, pNode.height,
					(pNode.colorComponents == 3)?"/ColorSpace /DeviceRGB     ":"/ColorSpace /DeviceGray    ",
					(pNode.colorComponents == 3)?"/Decode [ 0.0 1.0 0.0 1.0 0.0 1.0 ]\n":"/Decode                                                [ 0.0 1.0 ]\n",
					pNode.imageSize);
			pBuf = formatter.toString().getBytes();
			document.size += pBuf.length;
			formatter.close();
		}
		else
		{
			/* create a fill-page object */
			formatter.format("%010d 0 obj\n"
					+ "<< /Type /Page /Parent 1 0 R /Resources << /XObject << /Im%05d %010d 0 R >> "
					+ "/ProcSet [ /PDF /ImageB ] >> "
					+ "/MediaBox [ 0 0 %010d.%02d %010d.%02d ] "
					+ "/Contents %010d 0 R >>\nendobj\n",
					document.nextObjectNumber, document.imageCount, document.nextObjectNumber+1,
					(int)pNode.pageWidthPt, (int)(pNode.pageWidthPt * 100 % 100),
					(int)pNode.pageHeightPt, (int)(pNode.pageHeightPt * 100 % 100),
					document.nextObjectNumber+2);
			int nObjectOffset = formatter.toString().getBytes().length + document.size;
			document.nextObjectNumber++;
			/* start a new entry in the x-ref table */
			setXrefEntry(-1, nObjectOffset);
			// Every non-JPEG page is embedded as 1-bit CCITT data with /K -1, using the pixel size
			// as columns and rows.
			formatter.format("%010d 0 obj\n"
					+ "<< /Type /XObject /Subtype /Image /Name /Im%05d /Width %010d /Height %010d /BitsPerComponent 1 /Filter /CCITTFaxDecode "
					+ "/ColorSpace /DeviceGray    "
					+ "/DecodeParms << /K -1 /Columns %010d /Rows %010d >>\n"
					+ "/Length %020d >>\nstream\n",
					document.nextObjectNumber, document.imageCount, pNode.width, pNode.height,
					pNode.width, pNode.height, pNode.imageSize);
			pBuf = formatter.toString().getBytes();
			document.size += pBuf.length;
			formatter.close();
		}
		logger.addLog(logTag, "Method : End", 3);
		return pBuf;
	}


	/*
	 * コンテントストリーム部をほぼ固定値で作成
	 *
	 * 引数
	 *    PageNode pNode : 画像（ページ）情報
	 * 戻り値
	 *   byte[] : 画像ストリームの終端とコンテントストリームのデータ
	 *
	 */
	private	byte[] buildContentStream(PageNode pNode){
		byte[] pBuf = null ;
		String contentBuf = "";

		/* create a fill-page object */
		logger.addLog(logTag, "Method : Begin", 3);

		// The buffer first closes the image stream, then adds the content object. The content
		// object's offset is counted after those closing bytes.
		Formatter formatter = new Formatter(Locale.US);

		formatter.format("\nendstream\nendobj\n");
		int nObjectOffset = document.size + formatter.toString().getBytes().length;
		document.nextObjectNumber++;
		setXrefEntry(-1, nObjectOffset);

		Formatter fcontent = new Formatter(Locale.US);
		fcontent.format("q %010d.%02d 0 0 %010d.%02d 0 0 cm /Im%05d Do Q\n",
				(int)(pNode.pageWidthPt - 0.0), (int)((float)(pNode.pageWidthPt - 0.0) * 100 % 100),
				(int)(pNode.pageHeightPt - 0.0), (int)((float)(pNode.pageHeightPt - 0.0) * 100 % 100),
				document.imageCount);
		contentBuf = fcontent.toString();
		fcontent.close();
		// The content draws the image scaled to the full page, for example "q 0000000595.20 0 0
		// 0000000842.00 0 0 cm /Im00000 Do Q". Sizes print as whole part and two decimals.
		formatter.format("%010d 0 obj\n<< /Length %010d >>\nstream\n%sendstream\nendobj\n",
				document.nextObjectNumber, contentBuf.getBytes().length, contentBuf);

		pBuf = formatter.toString().getBytes();
		document.size += pBuf.length;
		// This leaves nextObjectNumber on the next page's number. imageCount is raised only after
		// both /Im names for this page were written, so they match.
		document.nextObjectNumber++;
		document.imageCount++;
		formatter.close();

		logger.addLog(logTag, "Method : End", 3);
		return pBuf;
	}

}
