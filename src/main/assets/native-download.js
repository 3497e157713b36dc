// Evaluated in the offline page once it has loaded: sends the page's blob downloads to the app
// through window.BillyFiles (begin, chunk, finish, abort), since a WebView saves no downloads.
(function () {
    'use strict';
    if (window.billyNativeDownload) return;
    window.billyNativeDownload = true;
    // 33750 bytes make 45000 base64 characters, a multiple of 4, so each chunk decodes alone.
    var chunkBytes = 33750;

    function toBase64(bytes) {
        var text = '';
        for (var i = 0; i < bytes.length; i += 8192) {
            text += String.fromCharCode.apply(null, bytes.subarray(i, i + 8192));
        }
        return btoa(text);
    }

    function send(name, type, buffer) {
        var files = window.BillyFiles;
        try {
            if (!files.begin(name, type)) return;
            var bytes = new Uint8Array(buffer);
            for (var i = 0; i < bytes.length; i += chunkBytes) {
                if (!files.chunk(toBase64(bytes.subarray(i, i + chunkBytes)))) {
                    files.abort();
                    return;
                }
            }
            files.finish();
        } catch (e) {
            if (files) files.abort();
        }
    }

    document.addEventListener('click', function (event) {
        var link = event.target && event.target.closest ? event.target.closest('a[download]') : null;
        if (!link || link.href.indexOf('blob:') !== 0) return;
        event.preventDefault();
        var name = link.getAttribute('download') || 'download';
        fetch(link.href).then(function (response) {
            return response.blob();
        }).then(function (blob) {
            return blob.arrayBuffer().then(function (buffer) {
                send(name, blob.type, buffer);
            });
        }).catch(function () {
            if (window.BillyFiles) window.BillyFiles.abort();
        });
    }, true);
})();
