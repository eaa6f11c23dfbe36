/*
 * Declares the Retrofit endpoints the app calls: version check, worker and admin login, field and
 * GPS lists, attendance uploads, location reports, notices, dashboard figures and admin status
 * lists. Every method is a suspend function returning a Retrofit Response, so each call must run
 * inside a coroutine and callers read the body only after checking for success. Most requests
 * carry their data as GET query parameters. Admin login is a form-encoded POST, and the two
 * attendance uploads are multipart POSTs that include a photo part.
 */
package com.ellanix

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime from these annotations, and each relative path
 * resolves against the base URL of the Retrofit instance that creates it. A non-2xx status comes
 * back as a Response with an error body rather than as an exception, while network failures still
 * throw, so callers need both a status check and a try/catch. Kotlin default arguments, such as
 * the paging values on noticeList and logStatList, are filled in at the call site and so always
 * reach the server. In the multipart methods every text value must arrive as a RequestBody, and
 * the photo part's annotation has no name, so the MultipartBody.Part passed in must already carry
 * its form field name.
 */
interface ApiService {
    // 1. 서버에 있는 버전을 확인합니다.
    @GET("interface/setVersion_new.php")
    suspend fun versionCheck(
        @Query("version") version: String,
        @Query("os") os: String,
        @Query("type") type: String
    ): Response<VersionCheckResponse>

    // 3. 사용자 로그인을 처리 합니다.
    @GET("interface/loginSawon_new.php")
    suspend fun loginUser(
        @Query("sawon_id") sawon_id: String,
        @Query("sawon_name") sawon_name: String,
        @Query("field_code") field_code: String,
        @Query("version") version: String = "1",
        @Query("uuid") uuid: String = "12345",
        @Query("device_type") device_type: String = "1",
        @Query("push_token") push_token: String = "",
        @Query("hp_number") hp_number: String
    ): Response<UserLoginResponse>

    // 2. 관리자 로그인을 처리 합니다.
    @FormUrlEncoded
    @POST("interface/loginAdmin_new.php")
    suspend fun loginAdmin(
        @Field("admin_id") adminId: String,
        @Field("password") password: String
    ): Response<AdminLoginResponse>



    // 4. gps 출근지 목록 얻어오기
    @GET("interface/getFieldInfo_new.php")
    suspend fun getFields(): Response<FieldResponse>

    /**
     * Unlike getFields, which takes no arguments, this endpoint narrows the lookup to one
     * field_code passed as a query parameter and parses the reply as GPSResponse, so the two calls
     * are not interchangeable even though their paths are nearly the same.
     */
    @GET("interface/getFieldInfo_new_2.php")
    suspend fun getGpses(@Query("field_code") field_code: String) : Response<GPSResponse>

    // 4. bc 출근을 저장하는 API
    @Multipart
    @POST("interface/setWorkon_log_new.php")
    suspend fun postMultiPartLog(
        @Part("workon_id") workon_id: RequestBody,
        @Part("workon_seq") workon_seq: RequestBody,
        @Part("workon_field_code") workon_field_code: RequestBody,
        @Part("workon_date") workon_date: RequestBody,
        @Part("workon_time") workon_time: RequestBody,
        @Part("workon_sn") workon_sn: RequestBody,
        @Part("workon_type") workon_type: RequestBody,
        @Part("is_realtime") is_realtime: RequestBody,
        @Part("is_photo") is_photo: RequestBody,
        @Part("is_phone") is_phone: RequestBody,
        @Part("bc_major") bc_major: RequestBody,
        @Part("bc_minor") bc_minor: RequestBody,
        @Part("hp_number") hp_number: RequestBody,
        @Part("lat") lat: RequestBody,
        @Part("lon") lon: RequestBody,
        @Part("result_type") result_type: RequestBody,
        @Part("message") message: RequestBody,
        @Part upload_photo: MultipartBody.Part
    ): Response<WorkOnCheckResponse>

    // 4. gps 출근을 저장하는 API
    @Multipart
    @POST("interface/setWorkonCheck_new_20250923test.php")
    suspend fun postMultiPart(
        @Part("workon_id") workon_id: RequestBody,
        @Part("workon_seq") workon_seq: RequestBody,
        @Part("workon_field_code") workon_field_code: RequestBody,
        @Part("workon_date") workon_date: RequestBody,
        @Part("workon_time") workon_time: RequestBody,
        @Part("workon_sn") workon_sn: RequestBody,
        @Part("workon_type") workon_type: RequestBody,
        @Part("is_realtime") is_realtime: RequestBody,
        @Part("is_photo") is_photo: RequestBody,
        @Part("is_phone") is_phone: RequestBody,
        @Part("bc_major") bc_major: RequestBody,
        @Part("bc_minor") bc_minor: RequestBody,
        @Part("hp_number") hp_number: RequestBody,
        @Part("lat") lat: RequestBody,
        @Part("lon") lon: RequestBody,
        @Part("gps_status") gps_status: RequestBody,
        @Part("gps_msg") gps_msg: RequestBody,
        @Part upload_photo: MultipartBody.Part
    ): Response<WorkOnCheckResponse>

    // 4. gps 위치를 전송하는 API
    @GET("interface/setWorkonLocation_new.php")
    suspend fun sendLocation(
        @Query("workon_id") workon_id: String,
        @Query("workon_seq") workon_seq: String,
        @Query("workon_field_code") workon_field_code: String,
        @Query("workon_date") workon_date: String,
        @Query("workon_time") workon_time: String,
        @Query("workon_sn") workon_sn: String,
        @Query("workon_type") workon_type: String,
        @Query("is_realtime") is_realtime: String,
        @Query("is_photo") is_photo: String,
        @Query("is_phone") is_phone: String,
        @Query("hp_number") hp_number: String,
        @Query("lat") lat: String,
        @Query("lon") lon: String,
        @Query("gps_status") gps_status: String,
        @Query("gps_msg") gps_msg: String
    ): Response<WorkOnCheckResponse>

    // 5. 공지사항 를 주는 API
    @GET("interface/getNoticeList.php")
    suspend fun noticeList(
        @Query("notice_type") notice_type: String,
        @Query("notice_last_no") last_no: Int = 10,
        @Query("start_page") start_page: Int = 0,      // 시작페이지라 0
        @Query("max_row") max_row: Int = 10            // 페이지당 10 개씩 보임
    ): Response<NoticeResponse>

    // 6. 대시보드를 주는 API
    @GET("interface/getDashBoard_new.php")
    suspend fun dashboard(
        @Query("field_code") field_code: String,
        @Query("workon_date_fr") workon_date_fr: String,  // 시작일
        @Query("workon_date_to") workon_date_to: String        // 마지막일
    ): Response<DashBoardResponse>

    // 7. 관리자가 현장사원들의 일정을 알수 있도록 하자.
    @GET("interface/adminGetWorkonStatusList_new_admin.php")
    suspend fun logStatList(
        @Query("field_code") field_code: String,
        @Query("workon_date") workon_date: String,
        @Query("start_page") start_page: Int = 0,
        @Query("max_row") max_row: Int =  10
    ): Response<LogStatResponse>

    // 8. 관리자가 현장사원들의 일정상세를 알수 있도록 하자.
    @GET("interface/getWorkonStatusList_detail_new2.php")
    suspend fun logStatDetailList(
        @Query("field_code") field_code: String,
        @Query("workon_date") workon_date: String,
        @Query("workon_id") workon_id: String,
        @Query("workon_seq") workon_seq: String,
        @Query("sawon_name") sawon_name: String,
    ): Response<LogStatDetailResponse>



    // 5. 미확인자를 조회할 수 있다.
    @GET("interface/workon_noname_list_new.php")
    suspend fun unregisteredList(
        @Query("field_code") field_code: String,
        @Query("workon_date") workon_date: String,
    ): Response<UnregisteredResponse>

    @GET("interface/getErpWorkonTypeCheck.php")
    suspend fun getWorkonTypeCheck(
        @Query("field_code") fieldCode: String,
        @Query("work_date") workDate: String,
        @Query("workon_id") workonId: String
    ): Response<WorkStatusResponse>

}
