/*
 * Shows a captured photo turned upright from its EXIF orientation, then about one second later
 * submits it as a multipart work record with the current location, time and geofence verdict.
 * PhotoResult decodes and displays the image and starts the upload from a LaunchedEffect.
 * startUpload builds the form parts and, on an IO coroutine, posts the main record and then a log
 * record. The shared Engine.isUploading flag is set before that coroutine starts and is cleared on
 * the main dispatcher when a branch finishes, and PhotoResult checks it before starting. When a
 * post fails or throws, the record is written as rows through the failure DAOs of Engine.db.
 */
package com.ellanix.ui

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ellanix.Engine
import com.ellanix.GeofenceViewModel
import com.ellanix.FailedPostEntity
import com.ellanix.FailedPostLogEntity
import com.ellanix.workon_worker_new1.getCurrentDate
import com.ellanix.workon_worker_new1.getCurrentTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * previewUri is used twice: it is decoded for display here, and it is passed to startUpload, which
 * builds a File from its path. kind selects the workon type code, and workon_id and workon_seq are
 * sent as form parts and copied into any failure rows.
 */
@Composable
fun PhotoResult(
    modifier: Modifier = Modifier,
    previewUri: Uri,
    workon_id: String,
    workon_seq: String,
    kind: LogKind = LogKind.ENTER,
    geoModel: GeofenceViewModel
) {
    val context = LocalContext.current

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(10.dp),
        contentAlignment = Alignment.Center
    ) {

    Box(
        contentAlignment = Alignment.Center,
        ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.SpaceAround,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The URI is opened here and opened again inside getOrientationOfImageLegacy, which
            // copies the same content to a temp file to read its EXIF tags, so the URI must be
            // readable more than once.
            previewUri.let { imageUri ->
                context.contentResolver.openInputStream(imageUri)?.use { inputStream ->
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = false
                    // inSampleSize 2 keeps every second pixel in each direction, so a 4000x3000
                    // photo decodes to 2000x1500, a quarter of the memory. A 90-degree tag then
                    // makes rotatedBitmap return 1500x2000, which fits the 3:4 frame below.
                    options.inSampleSize = 2
                    val bitmap = rotatedBitmap(context, previewUri, BitmapFactory.decodeStream(inputStream, null, options))
                    // The width fills the column and the height follows the fixed 3:4 ratio, so a
                    // landscape bitmap that was not rotated is scaled down to fit inside that
                    // portrait frame.
                    Image(
                        bitmap = bitmap!!.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth().aspectRatio(3f / 4f)
                    )
                }
            }
        }
    }
    }

    // 1초 뒤에 업로드를 시작하는 딜레이 로직
    val startRef = rememberUpdatedState {
        startUpload(previewUri, kind, geoModel, "Photo Result", workon_id, workon_seq)
    }
    // The effect is keyed on previewUri, so it runs once per photo and is restarted, cancelling a
    // pending delay, when the URI changes. rememberUpdatedState lets the call made after the delay
    // use the latest kind, ids and model instead of those captured at first composition.
    LaunchedEffect(previewUri) {
        // The flag is checked once, before the wait. startUpload does not check it; it only sets
        // it to true once its own checks pass.
        if(!Engine.isUploading) {
            delay(1000L)            // 1초 대기
            startRef.value()        // 그 다음 업로드 시작
        }
    }
}


/**
 * Deletes the item behind a URI. A content URI goes through the resolver and gives true when at
 * least one row was removed. A file URI goes through java.io.File and gives true only if the file
 * existed and was deleted. Other schemes, a SecurityException or any other exception print a
 * message and return false, so callers only ever see a Boolean.
 */
private fun deleteFileFromUri(context: Context, uri: Uri): Boolean {
    return try {
        when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT -> {
                val deleted = context.contentResolver.delete(uri, null, null)
                deleted > 0
            }
            ContentResolver.SCHEME_FILE -> {
                val file = uri.path?.let { File(it) }
                if (file?.exists() == true) {
                    file.delete()
                } else {
                    false // File does not exist
                }
            }
            else -> {
                println("Unsupported URI scheme: ${uri.scheme}") // Debug print
                false // Unsupported URI scheme
            }
        }
    } catch (e: SecurityException) {
        println("Permission denied: ${e.message}")
        false
    } catch (e: Exception) {
        println("Error deleting file: ${e.message}")
        false
    }
}


// RequestBody 생성 함수
private fun createPartFromString(value: String): RequestBody {
    // Each form field is sent as its own text/plain part. An empty string, as for bc_major and
    // bc_minor, still produces a part with an empty body.
    return value.toRequestBody("text/plain".toMediaType())
}


// MultipartBody.Part 생성 함수
private fun createImagePart(file: File): MultipartBody.Part {
    // The body is written from the file on disk when the request is sent, so the file at this path
    // must still exist when postMultiPart and postMultiPartLog run. upload_photo is the form field
    // name the server receives.
    val requestFile = file.asRequestBody("image/*".toMediaType())
    return MultipartBody.Part.createFormData("upload_photo", file.name, requestFile)
}



/**
 * The preview URI's path is used as a local file path for the image part and is stored as
 * uploadPhotoUri in every failure row.
 */
private fun startUpload(
    previewUri: Uri,
    kind: LogKind,
    geoModel: GeofenceViewModel,
    tag:String,
    workon_id:String,
    workon_seq:String
) {
    // Both early returns show a message and happen before isUploading is set. In those cases
    // nothing is posted or saved, and the flag keeps whatever value it had.
    val sourcePath = previewUri.path ?: run {
        Engine.showMsg("사진을 찾지 못했습니다.")
        return
    }
    val field = Engine.selectedFieldCode
    val imageFile = File(sourcePath)
    // The when is an exhaustive expression over LogKind, so adding an entry will not compile until
    // it is given a code here. ENTER maps to "10", LEAVE to "11", and the meal kinds map to
    // two-letter codes.
    val workonType = when (kind) {
        LogKind.ENTER     -> "10"
        LogKind.LEAVE     -> "11"
        LogKind.BREAKFAST -> "MO"
        LogKind.LUNCH     -> "LU"
        LogKind.DINNER    -> "DI"
        LogKind.SNACK     -> "MS"
    }
    if (field == null) {
        Engine.showMsg("현장이 없습니다.")
        return
    }

    // 중복 업로드 진행 방지
    Engine.isUploading = true

    // The network calls and DAO inserts run on an IO coroutine in a new scope that is not tied to
    // the composable, so leaving the screen does not cancel an upload already launched.
    CoroutineScope(Dispatchers.IO).launch {
        // 1) 먼저 위치 & 시간 가져오기
        val lat = geoModel.lat
        val lon = geoModel.lon
        val selectedDate = getCurrentDate()
        val selectedTime = getCurrentTime()

        // 2) 지오펜스 판정 결과
        val(gpsStatus, gpsMsg) = geoModel.getGeofenceResult()
        try {
            Log.d(tag, "startUpload: Lat: $lat, Lon: $lon")


            // 3) MultipartBody.Part 만들기
            val imagePart = createImagePart(imageFile)

            // 4) RequestBody 만들기
            val apiService = Engine.apiService!!
            // The parts are positional and must follow the parameter order of postMultiPart.
            // workon_id is sent twice, the second time in the slot that the failure rows call
            // workonSn.
            val response = apiService.postMultiPart(
                createPartFromString(workon_id),
                createPartFromString(workon_seq),
                createPartFromString(field),
                createPartFromString(selectedDate),
                createPartFromString(selectedTime),
                createPartFromString(workon_id),
                createPartFromString(workonType),
                createPartFromString("0"), // is_realtime
                createPartFromString("0"), // is_photo
                createPartFromString("0"), // is_phone
                createPartFromString(""),  // bc_major
                createPartFromString(""),  // bc_minor
                createPartFromString(geoModel.hp_number),
                createPartFromString("$lat"),
                createPartFromString("$lon"),
                createPartFromString(gpsStatus),
                createPartFromString(gpsMsg),
                imagePart
            )
            // Three outcomes are handled: an HTTP success with body code "0", which leads on to
            // the log post; an HTTP success with another code or no body; and a non-2xx status. An
            // exception from either call goes to the catch.
            if (response.isSuccessful) {
                val rs = response.body()
                // A missing body makes rs null, which fails this test and takes the else branch,
                // where the default failure text is used.
                if (rs?.code == "0") {
                    println("업로드 성공: ${rs.message}")
                    // The log post is sent only after the main post succeeds. It gets its own
                    // image part built from the same file, and "S"/"Success" take the place of the
                    // geofence status and message.
                    val logResponse=apiService.postMultiPartLog(
                        createPartFromString(workon_id),
                        createPartFromString(workon_seq),
                        createPartFromString(field),
                        createPartFromString(selectedDate),
                        createPartFromString(selectedTime),
                        createPartFromString(workon_id),
                        createPartFromString(workonType),
                        createPartFromString("0"), // is_realtime
                        createPartFromString("0"), // is_photo
                        createPartFromString("0"), // is_phone
                        createPartFromString(""),  // bc_major
                        createPartFromString(""),  // bc_minor
                        createPartFromString(geoModel.hp_number),
                        createPartFromString("$lat"),
                        createPartFromString("$lon"),
                        createPartFromString("S"),
                        createPartFromString("Success"),
                        createImagePart(imageFile)
                    )
                    val logrs = logResponse.body()
                    // A non-2xx log post has no body, so it is stored as a failure below.
                    if(logResponse.isSuccessful && logrs?.code=="0"){
                        println("로그 업로드 성공: ${logrs.message}")
                        // Only this fully successful path shows a confirmation. The failure
                        // branches write rows without showing any message.
                        Engine.showMsg("제출하였습니다.",true,1000L)
                        // The flag is cleared on the main dispatcher, which is where PhotoResult's
                        // effect reads it.
                        CoroutineScope(Dispatchers.Main).launch {
                            Engine.isUploading = false
                        }
                    }
                    else{
                        println("로그 업로드 실패: ${logrs?.message}")
                        // Only a log row is saved here, because the main post already succeeded.
                        // Its resultType is "F" and its isRealtime is "1", unlike the "0" sent in
                        // the is_realtime part. The message is the log body's text when there is
                        // one, otherwise the default text.
                        val imagePath = previewUri.path ?: ""
                        // isPhoto is "0" when a file path was recorded and "1" when it is
                        // empty.
                        val isPhoto = if(imagePath.isNotEmpty()) "0" else "1"
                        val logMessage = logrs?.message ?: "실패하였습니다."
                        // 실패 시 로컬 DB에 저장
                        val failedPostLog = FailedPostLogEntity(
                            workonId = workon_id,
                            workonSeq = workon_seq,
                            workonFieldCode = field,
                            workonDate = selectedDate,
                            workonTime = selectedTime,
                            workonSn = workon_id,
                            workonType = workonType,
                            isRealtime = "1",
                            isPhoto = isPhoto,
                            isPhone = "0",
                            bcMajor = "",
                            bcMinor = "",
                            hpNumber = geoModel.hp_number,
                            lat = lat.toString(),
                            lon = lon.toString(),
                            resultType = "F",
                            message = logMessage,
                            uploadPhotoUri = imagePath
                        )
                        // The row is inserted on this IO thread before the reset is posted. A new
                        // effect therefore sees the flag as true until the insert has returned.
                        Engine.db?.let { db ->
                            db.failedPostLogDao().insertFailedPostLog(failedPostLog)
                            CoroutineScope(Dispatchers.Main).launch {
                                Engine.isUploading = false
                            }
                        }
                    }
                } else {
                    // The main post was rejected by its body code. Two rows are saved: the post
                    // row keeps the geofence status and message in gps_status/gps_msg, and the log
                    // row stores "F" and the server message.
                    println("로그 업로드 실패: ${rs?.message}")
                    val imagePath = previewUri.path ?: ""
                    val isPhoto = if(imagePath.isNotEmpty()) "0" else "1"

                    // 실패 시 로컬 DB에 저장
                    val failedPost = FailedPostEntity(
                        workonId = workon_id,
                        workonSeq = workon_seq,
                        workonFieldCode = field,
                        workonDate = selectedDate,
                        workonTime = selectedTime,
                        workonSn = workon_id,
                        workonType = workonType,
                        isRealtime = "1",
                        isPhoto = isPhoto,
                        isPhone = "0",
                        bcMajor = "",
                        bcMinor = "",
                        hpNumber = geoModel.hp_number,
                        lat = lat.toString(),
                        lon = lon.toString(),
                        gpsStatus = gpsStatus,
                        gpsMsg = gpsMsg,
                        uploadPhotoUri = imagePath
                    )
                    // The server's message, or the default text when the body or message is null,
                    // goes only into the log row. The post row keeps the geofence message.
                    val logMessage = rs?.message ?: "실패하였습니다."
                    val failedPostLog = FailedPostLogEntity(
                        workonId = workon_id,
                        workonSeq = workon_seq,
                        workonFieldCode = field,
                        workonDate = selectedDate,
                        workonTime = selectedTime,
                        workonSn = workon_id,
                        workonType = workonType,
                        isRealtime = "1",
                        isPhoto = isPhoto,
                        isPhone = "0",
                        bcMajor = "",
                        bcMinor = "",
                        hpNumber = geoModel.hp_number,
                        lat = lat.toString(),
                        lon = lon.toString(),
                        resultType = "F",
                        message = logMessage,
                        uploadPhotoUri = imagePath
                    )
                    // Both inserts run in order on this IO thread, the post row first and then the
                    // log row. Only after both does the flag reset get posted to the main
                    // dispatcher.
                    Engine.db?.let { db ->
                        db.failedPostDao().insertFailedPost(failedPost)
                        db.failedPostLogDao().insertFailedPostLog(failedPostLog)
                        CoroutineScope(Dispatchers.Main).launch {
                            Engine.isUploading = false
                        }
                    }
                }
            } else {
                // errorBody().string() reads and consumes the error body, so it is read once here
                // and then reused as the log message. A null error body gives the default text.
                val errorMsg = response.errorBody()?.string()
                println("로그 업로드 실패 에러남: $errorMsg")
                val imagePath = previewUri.path ?: ""
                val isPhoto = if(imagePath.isNotEmpty()) "0" else "1"
                val logMessage = errorMsg ?: "실패하였습니다."

                // 실패 시 로컬 DB에 저장
                val failedPost = FailedPostEntity(
                    workonId = workon_id,
                    workonSeq = workon_seq,
                    workonFieldCode = field,
                    workonDate = selectedDate,
                    workonTime = selectedTime,
                    workonSn = workon_id,
                    workonType = workonType,
                    isRealtime = "1",
                    isPhoto = isPhoto,
                    isPhone = "0",
                    bcMajor = "",
                    bcMinor = "",
                    hpNumber = geoModel.hp_number,
                    lat = lat.toString(),
                    lon = lon.toString(),
                    gpsStatus = gpsStatus,
                    gpsMsg = gpsMsg,
                    uploadPhotoUri = imagePath
                )
                val failedPostLog = FailedPostLogEntity(
                    workonId = workon_id,
                    workonSeq = workon_seq,
                    workonFieldCode = field,
                    workonDate = selectedDate,
                    workonTime = selectedTime,
                    workonSn = workon_id,
                    workonType = workonType,
                    isRealtime = "1",
                    isPhoto = isPhoto,
                    isPhone = "0",
                    bcMajor = "",
                    bcMinor = "",
                    hpNumber = geoModel.hp_number,
                    lat = lat.toString(),
                    lon = lon.toString(),
                    resultType = "F",
                    message = logMessage,
                    uploadPhotoUri = imagePath
                )
                Engine.db?.let { db ->
                    db.failedPostDao().insertFailedPost(failedPost)
                    db.failedPostLogDao().insertFailedPostLog(failedPostLog)
                    CoroutineScope(Dispatchers.Main).launch {
                        Engine.isUploading = false
                    }
                }
            }
        } catch (e: Exception) {
            // Any Exception thrown inside the try lands here, including one raised by an insert in
            // a branch above. The same two failure rows are then written, with the exception text
            // as the log message.
            Log.e(tag, "로그 startUpload: ${e.localizedMessage}")
            // A failure without a message is stored with the default text.
            (e.localizedMessage ?: "실패하였습니다.").let {
                val imagePath = previewUri.path ?: ""
                val isPhoto = if(imagePath.isNotEmpty()) "0" else "1"

                // 실패 시 로컬 DB에 저장
                val failedPost = FailedPostEntity(
                    workonId = workon_id,
                    workonSeq = workon_seq,
                    workonFieldCode = field,
                    workonDate = selectedDate,
                    workonTime = selectedTime,
                    workonSn = workon_id,
                    workonType = workonType,
                    isRealtime = "1",
                    isPhoto = isPhoto,
                    isPhone = "0",
                    bcMajor = "",
                    bcMinor = "",
                    hpNumber = geoModel.hp_number,
                    lat = lat.toString(),
                    lon = lon.toString(),
                    gpsStatus = gpsStatus,
                    gpsMsg = gpsMsg,
                    uploadPhotoUri = imagePath
                )
                val failedPostLog = FailedPostLogEntity(
                    workonId = workon_id,
                    workonSeq = workon_seq,
                    workonFieldCode = field,
                    workonDate = selectedDate,
                    workonTime = selectedTime,
                    workonSn = workon_id,
                    workonType = workonType,
                    isRealtime = "1",
                    isPhoto = isPhoto,
                    isPhone = "0",
                    bcMajor = "",
                    bcMinor = "",
                    hpNumber = geoModel.hp_number,
                    lat = lat.toString(),
                    lon = lon.toString(),
                    resultType = "F",
                    message = it,
                    uploadPhotoUri = imagePath
                )

                Engine.db?.let { db ->
                    db.failedPostDao().insertFailedPost(failedPost)
                    db.failedPostLogDao().insertFailedPostLog(failedPostLog)
                    CoroutineScope(Dispatchers.Main).launch {
                        Engine.isUploading = false
                    }
                }
            }
        }
    }
}

// 이미지의 EXIF 회전 각도를 임시 파일을 통해 읽음
private fun getOrientationOfImageLegacy(context : Context, uri: Uri): Int? {
    // The URI content is copied into a temp file in the cache directory, and ExifInterface reads
    // that file by path. The temp file can be deleted right after the ExifInterface is built
    // because ExifInterface parses the tags in its constructor.
    val tempFile = File.createTempFile("temp_image", ".jpg", context.cacheDir)
    try {
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            FileOutputStream(tempFile).use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }

        val exif = ExifInterface(tempFile.absolutePath)
        tempFile.delete()

        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            -1
        )

        // Returns null when the image has no orientation tag, and 90, 180 or 270 for the three
        // rotate tags. Every other value, including normal and the mirrored orientations, returns
        // 0.
        if (orientation == -1) return null

        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: IOException) {
        e.printStackTrace()
        tempFile.delete()
        return -1
    } catch (e: Throwable) {
        tempFile.delete()
        throw e
    }
}

// orientation 회전 실행
private fun rotatedBitmap(context : Context, uri: Uri, bitmap: Bitmap?): Bitmap? {
    // Only 90, 180 and 270 change the matrix. A null or -1 from the reader leaves it as the
    // identity, and 0 sets a zero rotation, so in those cases the copy keeps the source
    // orientation.
    val matrix = Matrix()
    val orientation = getOrientationOfImageLegacy(context, uri)

    when(orientation) {
        90 -> matrix.setRotate(90f)
        180 -> matrix.setRotate(180f)
        270 -> matrix.setRotate(270f)
        0 -> matrix.setRotate(0f)
    }

    // createBitmap with filter set to true smooths the resampled pixels of the rotated image. A
    // null input bitmap, or an exception while creating the copy, returns null.
    bitmap?.let {
        return try {
            Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, true)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    return null
}
