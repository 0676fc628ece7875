package elearning.entity.question;

import elearning.entity.BaseQuestion;

/**
 * @Description 上传文件题
 */
public class ZSDX_FileUploadQuestion extends BaseQuestion {

}
