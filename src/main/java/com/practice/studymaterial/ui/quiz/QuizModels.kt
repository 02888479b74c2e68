/*
 * Both names are aliases of BaseResponse, so values of either type can be used wherever the other
 * is expected.
 */
package com.practice.studymaterial.ui.quiz

import com.practice.studymaterial.model.BaseResponse

typealias QuizAnalysisStudyModel = BaseResponse
typealias SolutionStudyModel = BaseResponse
